/*
 * Logs the action of each broadcast at info level, then sends it through the held context.
 */
package com.amazon.muse;

import android.content.Context;
import android.content.Intent;

import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;

public class BroadcastManager {
    private static final MuseLog logger = Logger.getLogger(BroadcastManager.class);
    private final Context context;

    public BroadcastManager(Context context) {
        this.context = context;
    }

    public void sendBroadcast(final Intent intent) {
        logger.i("Sending broadcast " + intent.getAction());
        context.sendBroadcast(intent);
    }
}
