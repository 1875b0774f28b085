package com.amazon.muse.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.amazon.muse.BroadcastManager;
import com.amazon.muse.overlay.OverlayService;
import com.amazon.muse.settings.BasicUserPreferences;
import com.amazon.muse.settings.OverlaySettings;

import dagger.android.AndroidInjector;
import dagger.android.HasBroadcastReceiverInjector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = BootUpReceiverTest.InjectingApplication.class)
public class BootUpReceiverTest {

    /** Injects receivers as the app's component does, with the overlay settings over its preferences. */
    public static class InjectingApplication extends Application implements HasBroadcastReceiverInjector {
        @Override
        public AndroidInjector<BroadcastReceiver> broadcastReceiverInjector() {
            OverlaySettings overlaySettings = new OverlaySettings(this, new BasicUserPreferences(
                    PreferenceManager.getDefaultSharedPreferences(this), new BroadcastManager(this)));
            return receiver -> BootUpReceiver_MembersInjector.create(() -> overlaySettings)
                    .injectMembers((BootUpReceiver) receiver);
        }
    }

    @Test
    public void bootCompletedStartsTheEnabledOverlay() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS);

        new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertNull(shadowOf(app).getNextStartedService());

        new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(OverlayService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
