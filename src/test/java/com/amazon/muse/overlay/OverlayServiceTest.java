/*
 * Robolectric tests that drive OverlayService through a simulated device and check what the user
 * would see and what the service starts. OverlayTestSupport supplies the device state: overlay and
 * usage-stats permissions, battery broadcasts, usage events, touches, the screen-capture grant and
 * a recorder that logs its calls. Each test calls create() and then start(). create() reads the
 * settings objects off the new service and enables the icon for "com.game". start() can swap in
 * the recording recorder before the first startCommand. Results are read from the list of floating
 * windows, the next started activity or service, the default shared preferences, the capture
 * database and the recorder's call log.
 */
package com.amazon.muse.overlay;

import static com.amazon.muse.overlay.OverlayTestSupport.app;
import static com.amazon.muse.overlay.OverlayTestSupport.device;
import static com.amazon.muse.overlay.OverlayTestSupport.find;
import static com.amazon.muse.overlay.OverlayTestSupport.foreground;
import static com.amazon.muse.overlay.OverlayTestSupport.grantScreenCapture;
import static com.amazon.muse.overlay.OverlayTestSupport.idle;
import static com.amazon.muse.overlay.OverlayTestSupport.tapIcon;
import static com.amazon.muse.overlay.OverlayTestSupport.touchIcon;
import static com.amazon.muse.overlay.OverlayTestSupport.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.pm.PackageManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amazon.muse.MainActivity;
import com.amazon.muse.OverlayActivity;
import com.amazon.muse.R;
import com.amazon.muse.gamerecall.AudioRecordingPermissionActivity;
import com.amazon.muse.gamerecall.AudioSetting;
import com.amazon.muse.gamerecall.CaptureMode;
import com.amazon.muse.gamerecall.MotionCapturePermissionsActivity;
import com.amazon.muse.recorder.exception.RecordingErrorCode;
import com.amazon.muse.recorder.exception.RecordingException;
import com.amazon.muse.settings.MotionCaptureSetting;
import com.amazon.muse.settings.OverlaySettings;
import com.amazon.muse.utils.DeviceDetailUtil;

import com.amazon.muse.gamerecall.db.MuseDatabase;
import com.amazon.muse.gamerecall.db.model.CaptureMetadata;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {

    private ServiceController<OverlayService> service;
    /**
     * Both settings objects come from the service that create() built, so each call to create()
     * replaces them with the new service's instances.
     */
    private OverlaySettings settings;
    private MotionCaptureSetting capture;

    @Before
    public void setUpDevice() {
        // Runs before every test: the app may draw overlays and read usage stats, and the battery
        // reads 80% and discharging.
        device();
    }

    /**
     * Builds and creates the service without starting it. Enabling "com.game" here is what lets
     * foreground("com.game") show the icon. Tests that need screen capture call
     * grantScreenCapture() before this.
     */
    private void create() {
        service = Robolectric.buildService(OverlayService.class).create();
        settings = service.get().overlaySettings;
        capture = service.get().motionCaptureSetting;
        settings.enableOverlayOnPackages(Collections.singleton("com.game"));
    }

    @After
    public void stopService() {
        // Null when the test already destroyed the service and cleared the field.
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Starts with a null recorder, so the capture builds its own recorder.
     */
    private OverlayService start() {
        OverlayTestSupport.start(service, null);
        return service.get();
    }

    /**
     * Icon and camera positions are stored here under a key prefix plus the package name.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    @Test
    public void startsInTheForegroundWithItsOngoingNotificationAndStopsWhenDisabled() {
        create();
        OverlayService running = start();
        // The service must be in the foreground under notification id 999, and its notification
        // must carry the ongoing flag.
        Notification notification = shadowOf(running).getLastForegroundNotification();
        assertEquals(999, shadowOf(running).getLastForegroundNotificationId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        service.destroy();
        // Overlay drawing is revoked before a fresh service is created, so its start command
        // should end in stopSelf.
        ShadowSettings.setCanDrawOverlays(false);
        service = Robolectric.buildService(OverlayService.class).create().startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aSettingChangeRestartsTheServiceThroughTheRestartActivity() {
        create();
        OverlayService running = start();
        // Changing the capture mode makes the running service stop itself. Once it is destroyed,
        // the restart goes through OverlayServiceRestartActivity, and creating that activity
        // starts OverlayService again.
        capture.setMode(CaptureMode.VIDEO);
        idle(0);
        assertTrue(shadowOf(running).isStoppedBySelf());

        service.destroy();
        // Cleared so the @After hook skips a second destroy.
        service = null;
        idle(0);
        Intent restart = shadowOf(app()).getNextStartedActivity();
        assertEquals(OverlayServiceRestartActivity.class.getName(), restart.getComponent().getClassName());
        Robolectric.buildActivity(OverlayServiceRestartActivity.class, restart).create();
        assertEquals(OverlayService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theIconShowsWhileAnEnabledGameIsInFront() {
        create();
        start();
        // No window is shown until a usage event puts a package in front, and the window goes away
        // for a package that is not enabled.
        assertTrue(windows().isEmpty());
        foreground("com.game");
        assertEquals(1, windows().size());
        foreground("com.other");
        assertTrue(windows().isEmpty());
    }

    @Test
    public void lowBatterySlowsThePollingAndScreenOffStopsIt() {
        create();
        start();
        // A 10-of-100 discharging battery plus ACTION_BATTERY_LOW slows the foreground poll. After
        // the 300 ms inside foreground() no window is shown yet; 800 ms later the icon is up.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 10)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        idle(0);
        foreground("com.game");
        assertTrue(windows().isEmpty());
        idle(800);
        assertEquals(1, windows().size());

        // The screen is reported as non-interactive before SCREEN_OFF, so the monitor stops. Later
        // foreground events then show nothing, even after a full second of idling.
        shadowOf((PowerManager) app().getSystemService(android.content.Context.POWER_SERVICE)).setIsInteractive(false);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertTrue(windows().isEmpty());
        foreground("com.other");
        foreground("com.game");
        idle(1000);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void theIconShowsForAGameInFrontThoughTheSystemLogsALaterEvent() {
        create();
        start();
        UsageStatsManager usm = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        // The game moves to the front 2 ms ago and a system SCREEN_INTERACTIVE event follows 1 ms
        // ago. The later, non-foreground event must not hide the icon.
        shadowOf(usm).addEvent("com.game", System.currentTimeMillis() - 2, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usm).addEvent("android", System.currentTimeMillis() - 1, UsageEvents.Event.SCREEN_INTERACTIVE);
        idle(300);
        assertEquals(1, windows().size());
    }

    @Test
    public void aRefreshOrPermissionChangeBeforeAnyAppIsReportedKeepsTheServiceRunning() {
        create();
        start();
        // Both messages travel on the local "OVERLAY_EVENT" action with a "message" extra. Sent
        // before any app is in front, they must not stop the service, since the icon still appears
        // afterwards.
        for (String message : new String[] {"OVERLAY_REFRESH", "OVERLAY_PERMISSION_CHANGED"}) {
            LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("OVERLAY_EVENT").putExtra("message", message));
            idle(0);
        }
        foreground("com.game");
        assertEquals(1, windows().size());
    }

    @Test
    public void aDragAfterTheDeviceTurnsReportsTheTurnedScreen() {
        create();
        start();
        foreground("com.game");
        List<Intent> moved = new ArrayList<>();
        // Records only the ICON_MOVED messages among the overlay events.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("ICON_MOVED".equals(intent.getStringExtra("message"))) {
                    moved.add(intent);
                }
            }
        }, new IntentFilter("OVERLAY_EVENT"));
        // Switching to landscape before the drag means the reported width and height must be the
        // rotated screen's, with width greater than height.
        RuntimeEnvironment.setQualifiers("+land");
        touchIcon(5, 5, 205, 55);
        DisplayMetrics screen = DeviceDetailUtil.getDisplayMetrics();
        assertTrue(screen.widthPixels > screen.heightPixels);
        assertEquals(screen.widthPixels, moved.get(0).getIntExtra("width", -1));
        assertEquals(screen.heightPixels, moved.get(0).getIntExtra("height", -1));
    }

    @Test
    public void aDraggedIconKeepsItsPositionForTheGame() {
        create();
        start();
        foreground("com.game");
        // A drag from (5, 5) to (205, 55) moves the icon 200 px across and 50 px down. The stored
        // x is 200 and the stored y is 49. The -5 default makes a missing key fail the assertion.
        touchIcon(5, 5, 205, 55);
        assertEquals(200, prefs().getInt(OverlaySettings.PREF_KEY_OVERLAY_POSITION_X_PREFIX + "com.game", -5));
        assertEquals(49, prefs().getInt(OverlaySettings.PREF_KEY_OVERLAY_POSITION_Y_PREFIX + "com.game", -5));
    }

    @Test
    public void aTapAsksForThePermissionTheMenuOpensTheOverlayScreenAndTheNotificationTheApp() {
        create();
        start();
        // The notification's content intent, sent back to the service as a start command, opens
        // MainActivity.
        Intent open = shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
        foreground("com.other");
        service.withIntent(open).startCommand(0, 2);
        Intent main = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        foreground("com.game");
        // Screen capture was not granted, so a tap on the capture area opens the permissions
        // screen.
        tapIcon();
        assertEquals(MotionCapturePermissionsActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // A touch at 90% of 94 dp across the icon lands on its menu side and opens OverlayActivity
        // for the package in front.
        touchIcon(DeviceDetailUtil.scaleDP(94) * 0.9f, 5, DeviceDetailUtil.scaleDP(94) * 0.9f, 5);
        Intent menu = shadowOf(app()).getNextStartedActivity();
        assertEquals(OverlayActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("com.game", menu.getStringExtra("packageName"));
    }

    @Test
    public void theFirstRunBubbleWalksThroughThreeSlides() {
        // Screen capture is granted before creation, and the first-run bubble is switched on
        // before start, so the bubble shows with the icon.
        grantScreenCapture();
        create();
        settings.setStartFtueBubble(true);
        start();
        foreground("com.game");
        View window = windows().get(0);
        // Slides 0 and 1 show a "next" button and slide 2 shows "finish". After finish the bubble
        // is gone and the settings report it ended.
        for (int slide = 0; slide < 3; slide++) {
            TextView button = findText(window, app().getString(slide < 2 ? R.string.muse_next : R.string.muse_finish));
            button.performClick();
            idle(0);
        }
        assertNull(findText(window, app().getString(R.string.muse_finish)));
        assertTrue(settings.endFtueBubble());
    }

    @Test
    public void iconSizeTransparencyAndMicFollowTheSettings() {
        grantScreenCapture();
        create();
        settings.setIconSize(OverlayIconSize.MAX);
        settings.setIconTransparency(0.5f);
        capture.setAudioSetting(AudioSetting.NO_AUDIO);
        OverlayTestSupport.start(service, new OverlayTestSupport.DeviceRecorder());
        foreground("com.game");
        // The icon is the first child of the first floating window.
        FrameLayout icon = (FrameLayout) ((FrameLayout) windows().get(0)).getChildAt(0);
        // MAX size scales the icon by 1.5 and MIN by 32/48. The alpha takes the transparency value
        // as given.
        assertEquals(1.5f, icon.getScaleX(), 0.001f);
        assertEquals(0.5f, icon.getAlpha(), 0.001f);

        settings.setIconSize(OverlayIconSize.MIN);
        settings.setIconTransparency(0.8f);
        // Changed settings apply to the icon that is already shown, after one pass of the main
        // looper and without a restart.
        idle(0);
        assertEquals(32f / 48f, icon.getScaleX(), 0.001f);
        assertEquals(0.8f, icon.getAlpha(), 0.001f);

        tapIcon();
        // View id 4 is the mic indicator. It is hidden under NO_AUDIO and visible as soon as the
        // audio setting becomes MIC, with no idle in between.
        View mic = findById(icon, 4);
        assertEquals(View.GONE, mic.getVisibility());
        capture.setAudioSetting(AudioSetting.MIC);
        assertEquals(View.VISIBLE, mic.getVisibility());
        assertTrue(mic.isShown());
    }

    /**
     * Registers before the service starts so no save broadcast is missed. The returned list fills
     * in as broadcasts arrive.
     */
    private List<Intent> savedClips() {
        List<Intent> saved = new ArrayList<>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                saved.add(intent);
            }
        }, new IntentFilter("MOTION_CAPTURE_SAVE_SUCCESS"));
        return saved;
    }

    /**
     * A saved clip means one database row for the game, a file on disk (the test recorder writes
     * four bytes) and one save broadcast.
     */
    private void assertOneClipSaved(List<Intent> saved) {
        List<CaptureMetadata> rows = MuseDatabase.get(app()).captureDao().selectByPackage("com.game");
        assertEquals(1, rows.size());
        assertTrue(new File(rows.get(0).getMetadata().getFilePath()).isFile());
        assertEquals(1, saved.size());
    }

    @Test
    public void inRecallModeATapWhileRecordingSavesTheLastSecondsAsAClip() {
        grantScreenCapture();
        create();
        OverlayTestSupport.DeviceRecorder recorder = new OverlayTestSupport.DeviceRecorder();
        List<Intent> saved = savedClips();
        OverlayTestSupport.start(service, recorder);
        foreground("com.game");
        tapIcon();
        tapIcon();

        // Expected log for two taps in recall mode. "start -1" carries Activity.RESULT_OK from the
        // granted projection, then the recorder resumes, the second tap captures the configured
        // duration, and the recorder resumes again.
        assertEquals(Arrays.asList("start -1", "resume", "capture " + capture.getDuration(), "resume"), recorder.calls);
        assertOneClipSaved(saved);
    }

    @Test
    public void inVideoModeATapStartsRecordingAndTheNextStopsAndSavesIt() {
        grantScreenCapture();
        create();
        // The mode change stops the service, so the test destroys it and creates a new one that
        // reads VIDEO. OverlayTestSupport.start then installs a VideoContentCapture.
        capture.setMode(CaptureMode.VIDEO);
        // the mode change restarts the service
        service.destroy();
        create();
        OverlayTestSupport.DeviceRecorder recorder = new OverlayTestSupport.DeviceRecorder();
        List<Intent> saved = savedClips();
        OverlayTestSupport.start(service, recorder);
        foreground("com.game");
        tapIcon();
        assertTrue(capture.isVideoRecording());
        assertTrue(capture.isPartialRecordedPackage("com.game"));
        tapIcon();

        // In video mode the first tap resumes the recorder. The second tap captures and then stops
        // it, leaving one saved clip.
        assertEquals("resume", recorder.calls.get(0));
        assertTrue(recorder.calls.get(1).startsWith("capture "));
        assertEquals("stop", recorder.calls.get(2));
        assertFalse(capture.isVideoRecording());
        assertOneClipSaved(saved);
    }

    @Test
    public void aVideoLeftWithTheGameShowsPausedAndATapStartsItAnew() {
        grantScreenCapture();
        create();
        capture.setMode(CaptureMode.VIDEO);
        service.destroy();
        create();
        OverlayTestSupport.DeviceRecorder recorder = new OverlayTestSupport.DeviceRecorder();
        OverlayTestSupport.start(service, recorder);
        foreground("com.game");
        tapIcon();
        // Switching to another app ends the recording. On return the icon shows the paused label,
        // and a tap starts a new recording.
        foreground("com.other");
        assertFalse(capture.isVideoRecording());
        foreground("com.game");
        idle(1000);
        assertTrue(findText(windows().get(0), app().getString(R.string.muse_paused)).isShown());

        tapIcon();
        assertTrue(capture.isVideoRecording());
        // The log is the first resume, a stop when the game leaves, a second stop and a resume for
        // the new recording.
        assertEquals(Arrays.asList("resume", "stop", "stop", "resume"), recorder.calls);
    }

    @Test
    public void aRecordingErrorShowsOnTheIconOpensTheMenuWithItsCodeAndIsResolvedFromTheApp() {
        grantScreenCapture();
        create();
        OverlayTestSupport.DeviceRecorder recorder = new OverlayTestSupport.DeviceRecorder();
        // The recorder throws on its first start only, so the retry after the error is resolved
        // succeeds.
        recorder.failToStart = new RecordingException(RecordingErrorCode.UNKNOWN_ERROR);
        OverlayTestSupport.start(service, recorder);
        foreground("com.game");
        tapIcon();
        assertTrue(findText(windows().get(0), RecordingErrorCode.UNKNOWN_ERROR.getMessage()).isShown());
        // While the error shows, a tap opens the menu carrying the error's code rather than
        // recording.
        tapIcon();
        Intent menu = shadowOf(app()).getNextStartedActivity();
        assertEquals(OverlayActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(RecordingErrorCode.UNKNOWN_ERROR.getErrorCode(), menu.getStringExtra("errorCode"));

        // Resolving the error from the app clears it from the icon after idling, and the next tap
        // records again.
        settings.setErrorResolved();
        idle(1000);
        tapIcon();
        // Expected log: the failed start, a stop, then the successful start and resume.
        assertEquals(Arrays.asList("start -1", "stop", "start -1", "resume"), recorder.calls);
    }

    @Test
    public void permissionResultsAreHandedOn() {
        create();
        start();
        idle(300);
        ActivityController<MotionCapturePermissionsActivity> screen = Robolectric.buildActivity(MotionCapturePermissionsActivity.class).create();
        ShadowActivity.IntentForResult projection = shadowOf(screen.get()).getNextStartedActivityForResult();
        // Granting the projection marks capture permission available, arms the first-run bubble
        // and stops the service so it restarts. The same screen then asks for the microphone
        // through AudioRecordingPermissionActivity.
        shadowOf(screen.get()).receiveResult(projection.intent, Activity.RESULT_OK, new Intent("projection"));
        idle(0);
        assertTrue(capture.isPermissionAvailable());
        assertTrue(settings.startFtueBubble());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        ShadowActivity.IntentForResult microphone = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(AudioRecordingPermissionActivity.class.getName(), microphone.intent.getComponent().getClassName());

        AudioRecordingPermissionActivity mic = Robolectric.buildActivity(AudioRecordingPermissionActivity.class, microphone.intent).create().get();
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Granting RECORD_AUDIO under request code 2001 switches audio to MIC and returns
        // PERMISSION_GRANTED as the activity result.
        mic.onRequestPermissionsResult(2001, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(AudioSetting.MIC, capture.getAudioSetting());
        assertEquals(PackageManager.PERMISSION_GRANTED, shadowOf(mic).getResultCode());

        String[] camera = {Manifest.permission.CAMERA};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // The first camera denial is only recorded. The second opens OverlayDialogActivity.
        screen.get().onRequestPermissionsResult(1, camera, denied);
        assertTrue(settings.isPermissionDenied(Manifest.permission.CAMERA));
        screen.get().onRequestPermissionsResult(1, camera, denied);
        Intent dialog = shadowOf(app()).getNextStartedActivity();
        assertEquals(OverlayDialogActivity.class.getName(), dialog.getComponent().getClassName());
    }

    @Test
    public void theIconStaysOnTheScreenAndTakesOneTapASecond() {
        create();
        start();
        foreground("com.game");
        DisplayMetrics screen = DeviceDetailUtil.getDisplayMetricsFromContext();
        // The icon's y is an offset from the screen centre, bounded by half the screen height less
        // 20 dp. For example, a 1000 px screen with 20 dp at 40 px gives maxY 480.
        int maxY = (screen.heightPixels - DeviceDetailUtil.scaleDP(20)) / 2;
        // Drags of 5000 px each way clamp x between 0 and the screen width less half of 94 dp less
        // 20. They clamp y between -maxY and maxY.
        touchIcon(5, 5, 5 + 5000, 5 + 5000);
        assertEquals(screen.widthPixels - DeviceDetailUtil.scaleDP(94) / 2 - 20, prefs().getInt(OverlaySettings.PREF_KEY_OVERLAY_POSITION_X_PREFIX + "com.game", -5));
        assertEquals(maxY, prefs().getInt(OverlaySettings.PREF_KEY_OVERLAY_POSITION_Y_PREFIX + "com.game", -5));
        touchIcon(5, 5, 5 - 5000, 5 - 5000);
        assertEquals(0, prefs().getInt(OverlaySettings.PREF_KEY_OVERLAY_POSITION_X_PREFIX + "com.game", -5));
        assertEquals(-maxY, prefs().getInt(OverlaySettings.PREF_KEY_OVERLAY_POSITION_Y_PREFIX + "com.game", -5));

        View icon = find(windows().get(0), MuseOverlayIconView.class);
        // Two taps dispatched with no wait between them: the icon takes one tap a second, so only
        // one permissions screen starts and no second activity follows.
        for (int tap = 0; tap < 2; tap++) {
            icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            icon.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        idle(0);
        assertEquals(MotionCapturePermissionsActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void theCameraOverlayFollowsItsSettingAndATapEnlargesIt() throws InterruptedException {
        create();
        // With the camera permission and the front-camera setting on, the camera preview is a
        // second floating window. It is removed and re-added as the setting toggles.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        capture.setFrontCameraEnabled(true);
        start();
        foreground("com.game");
        assertEquals(2, windows().size());
        capture.setFrontCameraEnabled(false);
        idle(300);
        assertEquals(1, windows().size());
        capture.setFrontCameraEnabled(true);
        idle(300);
        assertEquals(2, windows().size());
        idle(1000);
        // Exactly one camera background thread after the toggle, so the thread from the first
        // preview has ended.
        assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("camera_background_thread")).count());

        TextureView camera = find(windows().get(1), TextureView.class);
        int small = ((WindowManager.LayoutParams) windows().get(1).getLayoutParams()).x;
        // A tap enlarges the preview to the MAX share of the screen width, centred. For example, a
        // 1080 px screen with a 0.5 share gives width 540 and x (1080 − 540) / 2 = 270. A second
        // tap restores the small window's x.
        tapCamera(camera);
        DisplayMetrics screen = DeviceDetailUtil.getDisplayMetrics();
        int width = Math.round(screen.widthPixels * OverlayCameraSize.MAX.getSize());
        assertEquals((screen.widthPixels - width) / 2, prefs().getInt(OverlaySettings.PREF_KEY_OVERLAY_CAMERA_POSITION_X_PREFIX + "com.game", -5));
        // the window is centred vertically, so y is its offset from the centre
        assertEquals(0, ((WindowManager.LayoutParams) windows().get(1).getLayoutParams()).y);
        tapCamera(camera);
        assertEquals(small, prefs().getInt(OverlaySettings.PREF_KEY_OVERLAY_CAMERA_POSITION_X_PREFIX + "com.game", -5));

        // the service stops while the camera shows: the preview stops with it
        service.destroy();
        service = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("camera_background_thread")) {
                thread.join(2000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void aDeviceWithoutAFrontCameraKeepsTheOverlayRunning() {
        create();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        capture.setFrontCameraEnabled(true);
        start();
        foreground("com.game");
        TextureView camera = find(windows().get(1), TextureView.class);
        // the device hands the preview its surface
        camera.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 10, 10);
        idle(300);
        assertEquals(2, windows().size());
    }

    /**
     * Down and up 10 ms apart at the same point, then the main looper runs.
     */
    private static void tapCamera(View camera) {
        camera.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        camera.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(0);
        // the camera takes one tap in half a second by the wall clock
        try {
            // Real time must pass, because the camera accepts one tap per half second by the wall
            // clock, not by the looper clock.
            Thread.sleep(501);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search for the first TextView whose text equals the string; null if none
     * matches. contentEquals compares styled text as well as plain strings.
     */
    private static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((android.view.ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View findById(View root, int id) {
        return root.findViewById(id);
    }
}
