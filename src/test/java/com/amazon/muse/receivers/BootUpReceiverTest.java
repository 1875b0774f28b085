/*
 * Sends BOOT_COMPLETED through the receivers registered in the manifest, twice. The first time,
 * without the overlay-drawing and usage-stats permissions, no service starts. Once both are
 * granted, the next broadcast starts OverlayService.
 */
package com.amazon.muse.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.amazon.muse.overlay.OverlayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** The manifest's application and receivers, as the device starts them. */
@RunWith(RobolectricTestRunner.class)
public class BootUpReceiverTest {

    @Test
    public void bootCompletedStartsTheEnabledOverlay() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper, so it must be idled before checking for
        // started services.
        shadowOf(Looper.getMainLooper()).idle();
        // Without the drawing and usage permissions the overlay is not enabled.
        assertNull(shadowOf(app).getNextStartedService());

        // Grants the two permissions the first broadcast was missing.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedService is null after the first broadcast, so the service seen here was
        // started by the second one.
        assertEquals(OverlayService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
