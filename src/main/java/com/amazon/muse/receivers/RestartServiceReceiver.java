/*
 * Restarts the overlay service when it receives the RESTART_OVERLAY broadcast. It injects its
 * OverlaySettings dependency at the start of each onReceive. On Android R and above it starts
 * OverlayServiceRestartActivity instead of starting the service directly. Every other action is
 * ignored.
 */
package com.amazon.muse.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.overlay.OverlayService;
import com.amazon.muse.overlay.OverlayServiceRestartActivity;
import com.amazon.muse.settings.OverlaySettings;

import dagger.android.AndroidInjection;

import java.util.Objects;

import javax.inject.Inject;

public class RestartServiceReceiver extends BroadcastReceiver {

    private static final MuseLog LOG = Logger.getLogger(RestartServiceReceiver.class);

    /**
     * Left null until AndroidInjection runs in onReceive, so it must not be used before that call.
     */
    @Inject OverlaySettings overlaySettings;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Injection must come first: the pre-R branch passes overlaySettings to OverlayService.
        AndroidInjection.inject(this, context);
        final String action = intent.getAction();
        LOG.d("Received action " + action);
        // A broadcast with no action makes requireNonNull throw a NullPointerException, instead of
        // the switch failing on a null string.
        switch (Objects.requireNonNull(action)) {
            case "com.amazon.muse.RESTART_OVERLAY":
                // Start an activity to directly restart the overlay for Android R and above
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                   // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
                   // activity; without it, startActivity throws.
                   context.startActivity(new Intent(context, OverlayServiceRestartActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                else {
                    // Before R, the service is started directly, with the injected settings passed
                    // in.
                    OverlayService.tryStarting(context, overlaySettings);
                }
                break;
            default:
                // NO-OP
        }
    }

    /**
     * Matches only the restart action, so onReceive's default case is reached only if the receiver
     * is registered some other way.
     */
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.amazon.muse.RESTART_OVERLAY");

        return filter;
    }
}
