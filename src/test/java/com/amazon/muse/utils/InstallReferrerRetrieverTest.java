package com.amazon.muse.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.amazon.muse.BroadcastManager;
import com.amazon.muse.MainApplication;
import com.amazon.muse.analytics.Pinpoint;
import com.amazon.muse.settings.BasicUserPreferences;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerRetrieverTest {

    @Test
    public void referrerOfTheStoreBecomesEndpointAttributesOnce() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Polls up to 200 times at 100 ms, 20 s in all, until Pinpoint's manager exists, and then
        // waits a further 500 ms.
        for (int i = 0; i < 200 && Pinpoint.getInstance().getPinpointManager() == null; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);

        // The store's referrer service, as a device with the store installed offers it.
        ComponentName store = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo storePackage = new PackageInfo();
        storePackage.packageName = store.getPackageName();
        storePackage.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(storePackage);
        // The service and its intent filter let the bind intent resolve to the store component.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        AtomicInteger asked = new AtomicInteger();
        IGetInstallReferrerService.Stub service = new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle a(Bundle request) {
                // Counts requests so the final check can show the store was not asked again.
                asked.incrementAndGet();
                Bundle answer = new Bundle();
                answer.putString("install_referrer", "utm_source=store&utm_medium=cpc&utm_campaign=launch");
                return answer;
            }
        };
        // Binding with this intent connects to the stub.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(store),
                store, service);

        // Every retriever here shares these preferences, so a referrer stored by one is seen by
        // the next.
        BasicUserPreferences preferences = new BasicUserPreferences(
                PreferenceManager.getDefaultSharedPreferences(app), new BroadcastManager(app));
        new InstallReferrerRetriever(app, preferences).initialize();
        ShadowLooper.idleMainLooper();

        // A new retriever still returns the referrer, so it was stored and not only held by the
        // first instance.
        assertNotNull(new InstallReferrerRetriever(app, preferences).getInstallReferrerString());
        // Attribute values are lists. The single value is taken from the referrer's utm_source
        // pair.
        assertEquals(Collections.singletonList("store"), Pinpoint.getInstance().getPinpointManager()
                .getTargetingClient().currentEndpoint().getAttribute("utm_source"));
        assertEquals(Collections.singletonList("launch"), Pinpoint.getInstance().getPinpointManager()
                .getTargetingClient().currentEndpoint().getAttribute("utm_campaign"));

        // Once fetched, a later start uses the stored referrer and does not ask the store again.
        asked.set(0);
        new InstallReferrerRetriever(app, preferences).initialize();
        ShadowLooper.idleMainLooper();
        // Zero means the stub's method was not called during the second start.
        assertEquals(0, asked.get());
    }
}
