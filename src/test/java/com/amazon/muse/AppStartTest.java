/*
 * Runs the real application class through the way a launcher start reaches it, then checks what
 * that start leaves in place: injected fields, registered receivers, scheduled jobs, the React
 * root view with its startup properties, deep links, the overlay screen and the analytics session.
 * Every test reads the `app` instance that setUp takes from the runner. Work that application
 * start finishes off the main thread is waited for by polling with short sleeps, either in
 * otherPendingJob or in the session test's loop. rootView is shared by the screen tests to reach
 * the React view each activity installs.
 */
package com.amazon.muse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.work.impl.background.systemjob.SystemJobService;

import com.amazon.muse.analytics.Pinpoint;
import com.amazon.muse.clientconfig.ClientConfig;
import com.amazon.muse.helpers.ApplicationLifecycleHelper;
import com.amazon.muse.overlay.OverlayService;
import com.amazon.muse.utils.PeriodicScheduler;
import com.facebook.react.ReactRootView;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/**
 * The app as a launcher tap starts it: the manifest's MainApplication, then its screens. The README's
 * start command runs this class with the app's log on the console.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The application instance the runner created for this test, kept with its subclass type so
     * package-visible fields can be read.
     */
    private MainApplication app;

    @Before
    public void setUp() {
        // The cast only succeeds when the runner was configured with a MainApplication or a
        // subclass of it.
        app = (MainApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void applicationStartInjectsRegistersAndSchedules() throws Exception {
        // The next three checks pass only if dependency injection ran during application onCreate.
        assertNotNull(app.museReactPackage);
        assertNotNull(app.appCatalogSyncManager);
        assertNotNull(app.activityInjector());
        // Receivers are compared by simple class name, so the check depends on which receiver
        // classes exist and not on particular instances.
        List<String> receivers = shadowOf(app).getRegisteredReceivers().stream()
                .map(wrapper -> wrapper.broadcastReceiver.getClass().getSimpleName())
                .collect(Collectors.toList());
        // containsAll lets the app register further receivers without failing this check.
        assertTrue(receivers.containsAll(List.of("AppInstallReceiver", "RestartServiceReceiver", "NetworkChangeReceiver")));

        // Pinpoint, the lifecycle helper and the periodic job are set up on the start executor.
        JobScheduler jobScheduler = app.getSystemService(JobScheduler.class);
        // With -1 as the id to skip, the first WorkManager job found while job 1 is also pending
        // is taken to be the config sync.
        int sync = otherPendingJob(jobScheduler, -1);
        // A later start schedules the config sync anew, under WorkManager's next job id: job 1 stays
        // the periodic job.
        ClientConfig.getInstance().initialize(app);
        // Because the earlier sync id is now skipped, this returns only after initialize has
        // scheduled a job under a new id; otherwise it fails after about 20 seconds.
        otherPendingJob(jobScheduler, sync);
        // Job 1 is identified by the service class it runs, not only by its id.
        assertEquals(PeriodicScheduler.class.getName(), jobScheduler.getPendingJob(1).getService().getClassName());
        assertNotNull(Pinpoint.getInstance().getPinpointManager());
        assertNotNull(ApplicationLifecycleHelper.getInstance());
    }

    @Test
    public void launcherTapOpensTheMainScreenAndStartsTheEnabledOverlay() throws Exception {
        // The same intent a launcher tap sends, resolved from the manifest through the package
        // manager.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity is created and started but not yet resumed, so the effect of resuming can
        // be checked on its own below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).create().start();
        MainActivity activity = controller.get();

        ReactRootView root = rootView(activity);
        assertEquals("MuseMainComponent", root.getJSModuleName());
        // startupData travels as a JSON string inside the root view's properties Bundle, so it is
        // parsed before its keys are checked.
        JSONObject startupData = new JSONObject(root.getAppProperties().getString("startupData"));
        assertTrue(startupData.has("platform") && startupData.has("appConfig") && startupData.has("performance"));
        // A launch intent carries no data URI, so no start URI is passed to JS, unlike the
        // deep-link test.
        assertFalse(startupData.has("startUri"));

        // Without the drawing and usage permissions the overlay is not enabled.
        controller.resume();
        assertTrue(activity.overlaySettings.isMuseInForeground());
        // The started-service queue is empty here because neither permission has been granted yet.
        assertEquals(null, shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
        // The overlay service is looked for right after pausing, so it is leaving the main screen,
        // with both permissions now held, that starts it.
        controller.pause();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OverlayService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void deepLinkReachesTheMainScreenAsStartUri() throws Exception {
        // A VIEW intent whose data is a custom-scheme URI, as a link opened from outside the app
        // would produce.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gameon://settings/Settings.ManageGames"));
        // setup() takes the activity through create, start and resume in one call.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();

        JSONObject startupData = new JSONObject(rootView(activity).getAppProperties().getString("startupData"));
        assertEquals("gameon://settings/Settings.ManageGames", startupData.getString("startUri"));
        // Besides the URI, the intent's action is also handed to JS.
        assertEquals(Intent.ACTION_VIEW, startupData.getString("startAction"));
    }

    @Test
    public void overlayMenuOpensWithTheGamesOverlayData() throws Exception {
        // The game's package name reaches the overlay screen only through this extra.
        Intent intent = new Intent(app, OverlayActivity.class).putExtra("packageName", "com.example.game");
        OverlayActivity activity = Robolectric.buildActivity(OverlayActivity.class, intent).setup().get();

        ReactRootView root = rootView(activity);
        assertEquals("OverlayMainComponent", root.getJSModuleName());
        Bundle options = root.getAppProperties();
        // The extra reappears under the key packageId inside the overlayData JSON.
        assertEquals("com.example.game", new JSONObject(options.getString("overlayData")).getString("packageId"));
        assertTrue(new JSONObject(options.getString("startupData")).has("platform"));
        assertTrue(activity.overlaySettings.isOverlayInForeground());
    }

    @Test
    public void activitiesInTheForegroundKeepOneAnalyticsSession() throws Exception {
        // Waits up to 200 × 100 ms, about 20 seconds, for the lifecycle helper that application
        // start creates off the main thread.
        for (int i = 0; i < 200 && ApplicationLifecycleHelper.getInstance() == null; i++) {
            Thread.sleep(100);
        }
        // Runs whatever application start posted to the main looper before any activity is
        // started.
        ShadowLooper.idleMainLooper();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        String session = Pinpoint.getInstance().getPinpointManager().getAnalyticsClient().getSessionId();
        assertNotNull(session);

        // The second activity is set up before the first stops, so at no point is neither in the
        // foreground.
        ActivityController<OverlayActivity> second = Robolectric.buildActivity(OverlayActivity.class).setup();
        first.pause().stop();
        // The session id survives the first activity stopping because the overlay screen is still
        // in the foreground.
        assertEquals(session, Pinpoint.getInstance().getPinpointManager().getAnalyticsClient().getSessionId());

        second.pause().stop();
        ApplicationLifecycleHelper.getInstance().setOverlayInForeground();
        // Once both activities have stopped, coming back to the foreground must produce a session
        // id different from the first.
        assertFalse(session.equals(Pinpoint.getInstance().getPinpointManager().getAnalyticsClient().getSessionId()));
    }

    /** Waits for job 1 and a pending job of WorkManager's other than the one given; returns its id. */
    private static int otherPendingJob(JobScheduler jobScheduler, int other) throws InterruptedException {
        // Up to 200 passes 100 ms apart, about 20 seconds in total.
        for (int i = 0; i < 200; i++) {
            for (JobInfo job : jobScheduler.getAllPendingJobs()) {
                // Job 1 has to be pending as well, so a match returns only when both the periodic
                // job and another WorkManager job are present.
                if (jobScheduler.getPendingJob(1) != null && job.getId() != other
                        && job.getService().getClassName().equals(SystemJobService.class.getName())) {
                    return job.getId();
                }
            }
            Thread.sleep(100);
        }
        // The message lists every job still pending, so a timeout shows what was actually
        // scheduled.
        throw new AssertionError("pending jobs: " + jobScheduler.getAllPendingJobs());
    }

    private static ReactRootView rootView(Activity activity) {
        // The React root view is expected as the first child of the content frame; anything else
        // there fails this cast.
        return (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
