/*
 * Robolectric tests for the app's React native modules. Each test gets a module from JsHost by its
 * JS name and calls it as JS would. JsPromise.result waits for what a call resolves with, and
 * listeners on JsHost.context() collect the device events a module emits. Platform state is set
 * through Robolectric shadows (storage stats, build fields, installed packages, media metadata,
 * overlay permission, started activities), and the tests then check what reaches JS or the
 * platform. Work that lands on background threads (metrics, analytics, Pinpoint start-up) is
 * awaited by polling with Thread.sleep under a bounded number of rounds.
 */
package com.amazon.muse.react.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.provider.Settings;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.amazon.muse.MainActivity;
import com.amazon.muse.OverlayActivity;
import com.amazon.muse.analytics.Pinpoint;
import com.amazon.muse.gamerecall.AudioRecordingPermissionActivity;
import com.amazon.muse.gamerecall.MotionCapturePermissionsActivity;
import com.amazon.muse.gamerecall.CaptureMode;
import com.amazon.muse.gamerecall.StorageUtil;
import com.amazon.muse.gamerecall.VideoMIMEType;
import com.amazon.muse.gamerecall.datamodel.Clip;
import com.amazon.muse.gamerecall.db.MuseDatabase;
import com.amazon.muse.gamerecall.db.model.BasicMetadata;
import com.amazon.muse.gamerecall.db.model.CaptureMetadata;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

import com.amazon.client.metrics.thirdparty.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.thirdparty.AndroidMetricsFactoryImpl.RecordedEvent;
import com.amazon.client.metrics.thirdparty.Priority;
import com.amazon.muse.overlay.OverlayDialogActivity;
import com.amazon.muse.overlay.OverlayIconSize;
import com.amazon.muse.react.JsHost;
import com.amazon.muse.settings.OverlaySettings;
import com.amazon.muse.react.JsPromise;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class ReactModulesTest {

    /**
     * The application every test uses for shadows, storage, the database and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceStatsTellDiskSpaceAndManufacturer() throws Exception {
        DeviceStatsReactModule module = JsHost.module("DeviceStats");
        // The expected 10 * 4096 = 40960 shows the module counts available blocks (10), not free
        // blocks (20), times a 4096-byte block.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Tab 8");

        assertEquals(String.valueOf(10L * 4096), JsPromise.result(p -> module.getAvailableDiskSpace(p)));
        assertEquals("Acme", JsPromise.result(p -> module.getDeviceManufacturer(p)));

        // getDeviceInfo resolves with a JSON string whose Model and Manufacturer come from Build.
        JSONObject json = new JSONObject((String) JsPromise.result(p -> module.getDeviceInfo(p)));
        assertEquals("Tab 8", json.getString("Model"));
        assertEquals("Acme", json.getString("Manufacturer"));
    }

    @Test
    public void packageManagerListsLaunchableAppsAndOpensOne() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        // Two packages are installed, but only the game gets a launcher entry below, so the
        // service is installed yet not launchable.
        shadowOf(app.getPackageManager()).installPackage(game);
        PackageInfo service = new PackageInfo();
        service.packageName = "com.example.service";
        shadowOf(app.getPackageManager()).installPackage(service);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.game";
        launcher.activityInfo.name = "com.example.game.Main";
        // The resolve info is keyed on a MAIN/LAUNCHER intent limited to the game's package; that
        // entry is what makes the game appear in the list and be openable.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage("com.example.game"), launcher);
        PackageManagerModule module = JsHost.module("PackageManager");

        String json = (String) JsPromise.result(p -> module.getInstalledPackageNames(p));
        // The quotes match a whole JSON string entry, and the JSON itself is the failure message.
        assertTrue(json, json.contains("\"com.example.game\""));
        assertFalse(json, json.contains("com.example.service"));

        module.openApp("com.example.game");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.game.Main", started.getComponent().getClassName());
        // An installed app with no launcher screen has nothing to open.
        module.openApp("com.example.service");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void jsMetricsAreCountedAndTimed() throws Exception {
        MetricLoggerReactModule module = JsHost.module("RNJsMetricLogger");
        // The shadow factory's recorded list is read afresh on each polling round.
        List<RecordedEvent> recorded = AndroidMetricsFactoryImpl.getInstance(app).getRecordedEvents();
        JsPromise unused = new JsPromise();
        RecordedEvent count = null;
        RecordedEvent time = null;
        // The DCM collector joins the metrics on a background thread: JS calls until it counts.
        for (int i = 0; i < 100 && (count == null || time == null); i++) {
            module.emitHighOperational("Js.Shared", 2, unused);
            module.logTime("Js.Load", 12.5, unused);
            Thread.sleep(50);
            for (RecordedEvent event : recorded) {
                if (event.getEvent().getName().equals("Js.Shared")) {
                    count = event;
                } else if (event.getEvent().getName().equals("Js.Load")) {
                    time = event;
                }
            }
        }
        // emitHighOperational records at HIGH priority.
        assertEquals(Priority.HIGH, count.getPriority());
        assertTrue(count.getEvent().getCounters().get("Js.Shared") >= 2);
        // The timer keeps the value given to logTime exactly, so the delta is 0.
        assertEquals(12.5, time.getEvent().getTimers().get("Js.Load"), 0);
    }

    @Test
    public void inAppRatingIsAskedOnlyOfAPlayStoreInstall() throws Exception {
        InAppRatingModule module = JsHost.module("InAppRatingModule");
        // With no installer recorded for the app, the request resolves null at once, without
        // starting a rating flow.
        assertNull(JsPromise.result(p -> module.requestInAppRating(p)));

        // Installed from Play, the served review library asks the Play Store, which this device has
        // not: the request fails and JS gets the rejection.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        JsPromise fromPlay = new JsPromise();
        module.requestInAppRating(fromPlay);
        // Runs the main-looper callbacks, so the failure is delivered before the rejection is
        // awaited.
        ShadowLooper.idleMainLooper();
        // awaitRejection returns the rejection's message.
        assertEquals("In app rating flow failed to initialize", fromPlay.awaitRejection());
    }

    @Test
    public void yourClipsListsSavedAndCameraClipsAndDeletesThem() throws Exception {
        ClipsReactModule module = JsHost.module("YourClips");
        List<String> events = new ArrayList<>();
        // Only capture-finish events are kept, and only the "model" string from each.
        JsHost.context().addDeviceEventListener((name, data) -> {
            if (name.equals("muse.motionCapture.CaptureFinish")) {
                events.add(((ReadableMap) data).getString("model"));
            }
        });
        CaptureMetadata saved = CaptureMetadata.builder().metadata(BasicMetadata.builder()
                .packageId("com.example.game").captureMode(CaptureMode.RECALL).identifier("clip1.mp4")
                .videoCodec(VideoMIMEType.H_264)
                .resWidth(1280).resHeight(720).length(30000).createdDate(new Date(5000)).build()).build();
        // The id returned by insert is the one fetchData must report as the clip's id.
        long id = MuseDatabase.get(app).captureDao().insert(saved);
        // The file goes where StorageUtil derives a RECALL output path for this package and name,
        // so fetchData can find it; 16 zero bytes are enough content.
        File video = StorageUtil.getFileFromName(app, "com.example.game", CaptureMode.RECALL, "Output", "clip1.mp4");
        Files.write(video.toPath(), new byte[16]);

        JSONArray clips = new JSONArray((String) JsPromise.result(p -> module.fetchData("com.example.game", p)));
        assertEquals(1, clips.length());
        JSONObject clip = clips.getJSONObject(0);
        assertEquals(String.valueOf(id), clip.getString("id"));
        // The canonical path is used so that a symlinked temp directory still compares equal.
        assertEquals("file://" + video.getCanonicalPath(), clip.getString("videoUri"));
        // A RECALL capture is reported to JS with the SCREEN_RECORDING source.
        assertEquals("SCREEN_RECORDING", clip.getString("clipSource"));

        // A clip saved by the overlay reaches JS as a capture-finish event.
        Intent savedIntent = new Intent("MOTION_CAPTURE_SAVE_SUCCESS")
                .putExtra("clipModel", Clip.fromCaptureMetadata(saved, app));
        // Local broadcasts go out on the main looper, so it is idled before the count is checked.
        LocalBroadcastManager.getInstance(app).sendBroadcast(savedIntent);
        ShadowLooper.idleMainLooper();
        assertEquals(1, events.size());
        // The event's model is the clip as a JSON string, and its name is the metadata identifier.
        assertEquals("clip1.mp4", new JSONObject(events.get(0)).getString("name"));

        // deleteClip takes the clip JSON exactly as fetchData returned it, removes the video file,
        // and resolves null.
        assertNull(JsPromise.result(p -> module.deleteClip(clip.toString(), p)));
        assertFalse(video.exists());
        // After the delete, a listing with a null package resolves the empty JSON array.
        assertEquals("[]", JsPromise.result(p -> module.fetchData(null, p)));

        // A camera recording becomes a clip from its own metadata, turned upright, with a thumbnail.
        File cameraDir = new File(app.getCacheDir(), "Camera");
        cameraDir.mkdirs();
        File cameraVideo = new File(cameraDir, "intro.mp4");
        Files.write(cameraVideo.toPath(), new byte[16]);
        // Metadata and the frame are keyed by this DataSource, so a retriever opened on the same
        // path sees them.
        DataSource source = DataSource.toDataSource(app, Uri.parse(cameraVideo.getPath()));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, "800000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        // 2,000,000 µs is 2 s, the midpoint of the 4000 ms duration set above.
        ShadowMediaMetadataRetriever.addFrame(source, 2_000_000,
                Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        JSONObject cameraClip = new JSONObject((String) JsPromise.result(p -> module.createCameraClip(
                cameraVideo.getPath(), "com.example.game", "CAMERA_INTRO", p)));
        assertEquals(480, cameraClip.getInt("width"));
        assertEquals(640, cameraClip.getInt("height"));
        assertTrue(cameraClip.getBoolean("hasAudio"));
        assertEquals("CAMERA_INTRO", cameraClip.getString("clipSource"));
        // The thumbnail is written beside the video, under the same base name with a .jpg
        // extension.
        assertTrue(new File(cameraDir, "intro.jpg").exists());

        // The whole Camera cache directory is removed, not just the files in it.
        module.clearStaleCameraClips();
        assertFalse(cameraDir.exists());
    }

    @Test
    public void jsAnalyticsEventsReachPinpointWithTheAttributionAttributes() throws Exception {
        // The app sets Pinpoint up on its start executor, which schedules the periodic job last.
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // Polls up to 200 × 100 ms, about 20 s, for pending job 1, taken as the sign that Pinpoint
        // set-up has finished.
        for (int i = 0; i < 200 && jobs.getPendingJob(1) == null; i++) {
            Thread.sleep(100);
        }
        AnalyticsLoggerReactModule module = JsHost.module("RNJsAnalyticsLogger");
        // Attribution attributes are set once, as a JSON string, and must appear on events logged
        // afterwards.
        module.setAttributionTrackingAttributes("{\"campaign\":\"spring\"}");
        module.logEvent("ClipShared", "{\"target\":\"story\",\"count\":2}", false);

        AnalyticsClient analytics = Pinpoint.getInstance().getPinpointManager().getAnalyticsClient();
        JSONObject attributes = null;
        // Polls up to 100 × 50 ms for the event to show up in the analytics client.
        for (int i = 0; i < 100 && attributes == null; i++) {
            Thread.sleep(50);
            for (JSONObject event : analytics.getAllEvents()) {
                if (event.getString("event_type").equals("ClipShared")) {
                    attributes = event.getJSONObject("attributes");
                }
            }
        }
        assertEquals("story", attributes.getString("target"));
        assertEquals("2", attributes.getString("count"));
        assertEquals("spring", attributes.getString("campaign"));

        // The thread that records an event ends once it is done.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        for (int i = 0; i < 20; i++) {
            module.logEvent("ClipViewed", "{}", false);
        }
        long left = 20;
        // Polling stops once fewer than 10 new pool threads remain, or after about 5 s.
        for (int i = 0; i < 100 && left >= 10; i++) {
            Thread.sleep(50);
            left = Thread.getAllStackTraces().keySet().stream()
                    .filter(thread -> !before.contains(thread) && thread.getName().startsWith("pool-")).count();
        }
        assertTrue("threads left: " + left, left < 10);
    }

    @Test
    public void overlayMenuClosesHidesResolvesTheErrorAndAlerts() {
        Intent menu = new Intent(app, OverlayActivity.class).putExtra("packageName", "com.example.game");
        ActivityController<OverlayActivity> screen = Robolectric.buildActivity(OverlayActivity.class, menu).setup();
        OverlayReactModule module = JsHost.module("Overlay");
        List<String> resolved = new ArrayList<>();
        // Only onErrorResolved records anything, so the list counts error-resolved notices.
        OverlaySettings.OverlaySettingsChangeListener icon = new OverlaySettings.OverlaySettingsChangeListener() {
            public void onIconSizeChanged(OverlayIconSize size) {
            }

            public void onIconTransparencyChanged(float transparency) {
            }

            public void onErrorResolved() {
                resolved.add("resolved");
            }
        };
        // The overlay's icon listens to the settings as the service's listener does.
        new OverlaySettings(app, null).addSettingsChangeListener(icon);
        // The listener is removed through another new instance, as it was added, and finally keeps
        // a failed assertion from leaving it registered.
        try {
            module.setErrorResolved();
            assertEquals(1, resolved.size());
        } finally {
            new OverlaySettings(app, null).removeSettingsChangeListener(icon);
        }

        // showAlert starts OverlayDialogActivity with the permission passed in the "Permission"
        // extra.
        module.showAlert(Manifest.permission.CAMERA);
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(OverlayDialogActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals(Manifest.permission.CAMERA, alert.getStringExtra("Permission"));

        // hide leaves the overlay activity running; only close finishes it.
        module.hide();
        assertFalse(screen.get().isFinishing());
        module.close();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void overlaySettingsAreFetchedSavedAndAskedFor() throws Exception {
        // MainActivity is set up because the permission screens below are started for result from
        // it and answer through it.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        OverlaySettingsReactModule module = JsHost.module("OverlaySettings");
        List<String> events = new ArrayList<>();
        JsHost.context().addDeviceEventListener((name, data) -> {
            if (name.endsWith("hasPermissions")) {
                events.add(name + " " + data);
            }
        });

        // Defaults before anything is saved: RECALL capture, GOOD quality, DEFAULT icon size.
        JSONObject settings = new JSONObject((String) JsPromise.result(p -> module.fetch(p)));
        assertEquals("RECALL", settings.getString("captureMode"));
        assertEquals("GOOD", settings.getString("videoQuality"));
        assertEquals("DEFAULT", settings.getString("iconSize"));
        // The promises of these saves are not checked; the second fetch shows that all three took
        // effect.
        module.saveIconDetails("MAX", 0.5f, new JsPromise());
        module.saveCaptureMode("VIDEO", 60000, new JsPromise());
        module.saveVideoQuality("BEST", new JsPromise());
        settings = new JSONObject((String) JsPromise.result(p -> module.fetch(p)));
        assertEquals("MAX", settings.getString("iconSize"));
        assertEquals(0.5, settings.getDouble("iconTransparency"), 0);
        assertEquals("VIDEO", settings.getString("captureMode"));
        assertEquals(60000, settings.getLong("recallDuration"));
        assertEquals("BEST", settings.getString("videoQuality"));

        // The drawing permission screen answers through the main screen's result.
        module.askForScreenDrawingPermission();
        ShadowActivity.IntentForResult asked = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        // Overlay drawing is allowed before the result is delivered, so the module's check after
        // the result reports true.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(screen.get()).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("muse.screenDrawing.hasPermissions {hasPermissions=true}"), events);

        assertNull(JsPromise.result(p -> module.askForAudioPermissions(p)));
        asked = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(AudioRecordingPermissionActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The permission-granted constant is passed in as the result code.
        shadowOf(screen.get()).receiveResult(asked.intent, PackageManager.PERMISSION_GRANTED, null);
        assertEquals("muse.microphone.hasPermissions {hasPermissions=true}", events.get(1));

        // Screen recording is asked for by its own screen; its grant reaches JS as an event.
        module.askForRecordingPermissions();
        Intent recording = shadowOf(app).getNextStartedActivity();
        MotionCapturePermissionsActivity capture =
                Robolectric.buildActivity(MotionCapturePermissionsActivity.class, recording).setup().get();
        // The capture screen itself starts a request for result; answering it with RESULT_OK and
        // an empty intent counts as a grant.
        asked = shadowOf(capture).getNextStartedActivityForResult();
        shadowOf(capture).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        assertEquals("muse.motionCapture.hasPermissions {hasPermissions=true}", events.get(2));

        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // The label set here is the name getAppsWithOverlayState reports.
        game.applicationInfo.nonLocalizedLabel = "Example Game";
        shadowOf(app.getPackageManager()).installPackage(game);
        Map<String, Object> state = new HashMap<>();
        // Each package maps to an object holding its "enabled" flag.
        state.put("com.example.game", Collections.singletonMap("enabled", true));
        assertNull(JsPromise.result(p -> module.setOverlayStateForApps(Arguments.makeNativeMap(state), p)));
        JSONObject gameState = new JSONObject((String) JsPromise.result(p -> module.getAppsWithOverlayState(p)))
                .getJSONObject("com.example.game");
        assertEquals("Example Game", gameState.getString("name"));
        assertTrue(gameState.getBoolean("enabled"));

        // A permission denied again (after a first denial) is reported so.
        String camera = Manifest.permission.CAMERA;
        // The first denial reports false, and a second denial of the same permission reports true.
        assertEquals(false, JsPromise.result(p -> module.updatePermissionDenialStatus(camera, true, p)));
        assertEquals(true, JsPromise.result(p -> module.updatePermissionDenialStatus(camera, true, p)));
    }

    @Test
    public void permissionsAskedWithNoScreenAreAnsweredFalseOnce() {
        OverlaySettingsReactModule module = JsHost.module("OverlaySettings");
        List<String> events = new ArrayList<>();
        JsHost.context().addDeviceEventListener((name, data) -> {
            if (name.endsWith("hasPermissions")) {
                events.add(name + " " + data);
            }
        });
        module.askForScreenDrawingPermission();
        module.askForAppUsageStatsPermission();
        assertEquals(Arrays.asList("muse.screenDrawing.hasPermissions {hasPermissions=false}",
                "muse.appUsageStats.hasPermissions {hasPermissions=false}"), events);
    }

    @Test
    public void gameRecallSettingsAreReadAndChanged() {
        GameRecallReactModule module = JsHost.module("GameRecall");
        List<Object> settings = new ArrayList<>();
        module.getSettings(args -> settings.addAll(Arrays.asList(args)));
        // The callback gets enabled, mode, two numbers, then height; only the first five values
        // are compared here.
        assertEquals(Arrays.asList(false, "RECALL", 30, 5000, 720), settings.subList(0, 5));

        module.setMode("VIDEO");
        module.setHeight(1080);
        module.setDuration(45000);
        settings.clear();
        module.getSettings(args -> settings.addAll(Arrays.asList(args)));
        // After setDuration the list gains a sixth value, the duration as a long.
        assertEquals(Arrays.asList(false, "VIDEO", 30, 5000, 1080, 45000L), settings);
    }
}
