package com.amazon.muse.overlay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.muse.gamerecall.CaptureMode;
import com.amazon.muse.gamerecall.MotionCaptureCallback;
import com.amazon.muse.gamerecall.MotionCapturePermissionsActivity;
import com.amazon.muse.gamerecall.RecallContentCapture;
import com.amazon.muse.gamerecall.VideoContentCapture;
import com.amazon.muse.recorder.Recorder;
import com.amazon.muse.recorder.config.RecorderConfig;
import com.amazon.muse.recorder.config.VideoConfig;
import com.amazon.muse.recorder.exception.RecordingException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * What the device gives the overlay (its permissions, battery, usage stats, touches, screen
 * capture and screen recorder), and what the user sees of it (the floating windows).
 */
final class OverlayTestSupport {
    private OverlayTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A device that lets the app draw over others and read usage stats, its battery at 80%. */
    static void device() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE))
                .setMode("android:get_usage_stats", Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        battery(80);
    }

    static void battery(int level) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A game comes to the front as the usage stats report it; the monitor polls within 250 ms. */
    static void foreground(String packageName) {
        UsageStatsManager usm = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addEvent(packageName, System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        idle(300);
    }

    /** The views the service has put on the screen as floating windows. */
    static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger goes down on the shown icon at (x, y) of its view, moves to (x2, y2) and lifts. */
    static void touchIcon(float x, float y, float x2, float y2) {
        View icon = find(windows().get(0), MuseOverlayIconView.class);
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        if (x2 != x || y2 != y) {
            icon.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x2, y2, 0));
        }
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x2, y2, 0));
        idle(1100);
        // the icon takes one tap a second by the wall clock
        try {
            Thread.sleep(1001);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A tap on the left of the icon (its capture area). */
    static void tapIcon() {
        touchIcon(5, 5, 5, 5);
    }

    /** The screen-capture permission as the user grants it in MotionCapturePermissionsActivity. */
    static void grantScreenCapture() {
        ActivityController<MotionCapturePermissionsActivity> permission = Robolectric.buildActivity(MotionCapturePermissionsActivity.class).create();
        ShadowActivity.IntentForResult request = shadowOf(permission.get()).getNextStartedActivityForResult();
        shadowOf(permission.get()).receiveResult(request.intent, Activity.RESULT_OK, new Intent("projection"));
        idle(0);
    }

    /**
     * Starts the created service; its capture records on the given device recorder, handed in where
     * the capture makes its recorder (none: the capture makes its own).
     */
    static void start(ServiceController<OverlayService> controller, Recorder deviceRecorder) {
        if (deviceRecorder != null) {
            OverlayService service = controller.get();
            service.motionCapture = service.motionCaptureSetting.getMode() == CaptureMode.VIDEO
                    ? new VideoContentCapture(service, service.motionCaptureSetting) {
                        @Override
                        protected int initialize() {
                            this.recorder = deviceRecorder;
                            return super.initialize();
                        }
                    }
                    : new RecallContentCapture(service, service.motionCaptureSetting) {
                        @Override
                        protected int initialize() {
                            this.recorder = deviceRecorder;
                            return super.initialize();
                        }
                    };
            MotionCaptureCallback.setCallback(service.motionCapture);
        }
        controller.startCommand(0, 1);
        idle(0);
    }

    /**
     * What a device's screen recorder does below the Recorder interface: it records while resumed,
     * and on capture writes the clip and reports it back as the recorder stack does.
     */
    static class DeviceRecorder implements Recorder {
        final List<String> calls = new ArrayList<>();
        /** A recorder the device cannot start (its encoder fails), once. */
        RecordingException failToStart;
        private RecorderConfig config;

        @Override
        public int resume() {
            calls.add("resume");
            return 0;
        }

        @Override
        public void start(int resultCode, Intent resultData, RecorderConfig recordingConfig) throws RecordingException {
            calls.add("start " + resultCode);
            config = recordingConfig;
            if (failToStart != null) {
                RecordingException failure = failToStart;
                failToStart = null;
                throw failure;
            }
        }

        @Override
        public int stop() {
            calls.add("stop");
            return 0;
        }

        @Override
        public int capture(File file, long length) {
            calls.add("capture " + length);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[] {0, 0, 0, 8});
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            if (config == null) {
                // video mode makes its recorder itself and starts it there; its settings as given
                config = RecorderConfig.builder().videoConfig(VideoConfig.builder().captureMode(CaptureMode.VIDEO).build()).build();
            }
            config.getVideoConfig().setClipFile(file);
            config.getVideoConfig().setLength(length);
            MotionCaptureCallback.get().onSavingFileProcessing(length);
            MotionCaptureCallback.get().onSavingFileComplete(config);
            return 0;
        }

        @Override
        public long getRecordedDurationInMemory() {
            return 30000;
        }

        @Override
        public void updateVideoEncoder(int width, int height, int displayDPI) {
        }
    }
}
