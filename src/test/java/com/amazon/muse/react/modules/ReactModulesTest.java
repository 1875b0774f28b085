package com.amazon.muse.react.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import com.amazon.client.metrics.thirdparty.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.thirdparty.AndroidMetricsFactoryImpl.RecordedEvent;
import com.amazon.client.metrics.thirdparty.Priority;
import com.amazon.muse.react.JsPromise;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReactModulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ReactApplicationContext reactContext() {
        return new ReactApplicationContext(app);
    }

    @Test
    public void deviceStatsTellDiskSpaceManufacturerAndDeviceInfo() throws Exception {
        DeviceStatsReactModule module = new DeviceStatsReactModule(reactContext());
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Tab 8");

        JsPromise space = new JsPromise();
        module.getAvailableDiskSpace(space);
        assertEquals(String.valueOf(10L * 4096), space.await());
        JsPromise manufacturer = new JsPromise();
        module.getDeviceManufacturer(manufacturer);
        assertEquals("Acme", manufacturer.await());

        // Without a readable serial number the info still comes, without DSN.
        JsPromise info = new JsPromise();
        module.getDeviceInfo(info);
        JSONObject json = new JSONObject((String) info.await());
        assertEquals("Tab 8", json.getString("Model"));
        assertEquals("Acme", json.getString("Manufacturer"));
        assertFalse(json.has("DSN"));
        ShadowBuild.setSerial("G0W123");
        JsPromise withSerial = new JsPromise();
        module.getDeviceInfo(withSerial);
        assertEquals("G0W123", new JSONObject((String) withSerial.await()).getString("DSN"));
    }

    @Test
    public void packageManagerListsLaunchableAppsAndOpensOne() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(app.getPackageManager()).installPackage(game);
        PackageInfo service = new PackageInfo();
        service.packageName = "com.example.service";
        shadowOf(app.getPackageManager()).installPackage(service);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.game";
        launcher.activityInfo.name = "com.example.game.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage("com.example.game"), launcher);
        PackageManagerModule module = new PackageManagerModule(reactContext());

        JsPromise names = new JsPromise();
        module.getInstalledPackageNames(names);
        String json = (String) names.await();
        assertTrue(json, json.contains("\"com.example.game\""));
        assertFalse(json, json.contains("com.example.service"));

        module.openApp("com.example.game");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.game.Main", started.getComponent().getClassName());
    }

    @Test
    public void jsMetricsAreCountedAndTimed() throws Exception {
        MetricLoggerReactModule module = new MetricLoggerReactModule(reactContext());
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
        assertEquals(Priority.HIGH, count.getPriority());
        assertTrue(count.getEvent().getCounters().get("Js.Shared") >= 2);
        assertEquals(12.5, time.getEvent().getTimers().get("Js.Load"), 0);
    }

    @Test
    public void inAppRatingIsAskedOnlyOfAPlayStoreInstall() throws Exception {
        InAppRatingModule module = new InAppRatingModule(reactContext());
        JsPromise sideLoaded = new JsPromise();
        module.requestInAppRating(sideLoaded);
        assertNull(sideLoaded.await());

        // Installed from Play, the served review library asks the Play Store, which this device has
        // not: the request fails and JS gets the rejection.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        JsPromise fromPlay = new JsPromise();
        module.requestInAppRating(fromPlay);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("In app rating flow failed to initialize", fromPlay.awaitRejection());
    }
}
