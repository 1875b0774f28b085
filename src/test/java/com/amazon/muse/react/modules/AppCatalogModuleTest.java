/*
 * Checks, under a plain Application, that the periodic scheduler registers one persisted job and,
 * on a second call, keeps that single job but sends JS a package-sync event. It also checks that
 * the app-catalog module turns a catalog-updated call into a local overlay broadcast. The event
 * listener and the broadcast receiver are registered before any scheduling, so nothing sent during
 * these steps is missed.
 */
package com.amazon.muse.react.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.amazon.muse.clientconfig.ClientConfig;
import com.amazon.muse.clientconfig.ClientConfigEnum;
import com.amazon.muse.utils.PeriodicScheduler;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppCatalogModuleTest {

    @Test
    public void periodicJobIsScheduledOnceThenAsksJsForAPackageSyncAndJsCanRefreshTheOverlay() {
        Application app = RuntimeEnvironment.getApplication();
        ReactApplicationContext context = new ReactApplicationContext(app);
        AppCatalogModule module = new AppCatalogModule(context);
        // initialize is called by hand, as the React bridge would after building the module.
        module.initialize();
        List<String> heard = new ArrayList<>();
        // Each event is kept as its name, a space and the payload's name field; a missing name
        // prints as "null", as the later expected string shows.
        context.addDeviceEventListener((name, data) -> heard.add(name + " " + ((ReadableMap) data).getString("name")));
        List<String> overlayMessages = new ArrayList<>();
        // Collects the "message" extra of every local OVERLAY_EVENT broadcast.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                overlayMessages.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("OVERLAY_EVENT"));

        PeriodicScheduler.scheduleJob(app);
        // Idling the main looper runs work posted so far, so scheduling and its follow-ups finish
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(1, jobs.get(0).getId());
        // The expected interval is read from client config, so the check holds whatever that value
        // is.
        assertEquals(ClientConfig.getInstance().getLong(ClientConfigEnum.PERIODIC_SCHEDULER_INTERVAL_MS), jobs.get(0).getIntervalMillis());
        assertTrue(jobs.get(0).isPersisted());
        // The first scheduling sends JS nothing.
        assertTrue(heard.isEmpty());

        // Second call: still one job pending, and now exactly one packageSync event whose payload
        // name is null.
        PeriodicScheduler.scheduleJob(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size());
        assertEquals(1, heard.size());
        assertEquals("muse.appCatalog.packageSync null", heard.get(0));

        // Called as JS would call it; the result must be one OVERLAY_EVENT carrying
        // OVERLAY_REFRESH.
        module.appCatalogUpdated();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, overlayMessages.size());
        assertEquals("OVERLAY_REFRESH", overlayMessages.get(0));
    }
}
