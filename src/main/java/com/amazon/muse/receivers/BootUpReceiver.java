/*
 * Starts the overlay after boot: on the boot-completed broadcast it hands the context and the
 * injected settings to OverlayService.tryStarting; any other action is only logged.
 */
package com.amazon.muse.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.overlay.OverlayService;
import com.amazon.muse.settings.OverlaySettings;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

/**
 * Starts the overlay once the device has booted, when the user has it enabled.
 */
public class BootUpReceiver extends BroadcastReceiver {

    private static final MuseLog LOG = Logger.getLogger(BootUpReceiver.class);

    @Inject OverlaySettings overlaySettings;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Injection must come first, since the system creates this receiver and overlaySettings
        // stays null until it is injected.
        AndroidInjection.inject(this, context);
        LOG.d("Received action " + intent.getAction());
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            OverlayService.tryStarting(context, overlaySettings);
        }
    }
}
