/*
 * Starts a package sync each time connectivity comes back, but ignores changes in the first ten
 * seconds after the receiver is made. Construction starts the clock and onReceive compares against
 * it. It does no throttling of its own after that window, so each qualifying broadcast triggers
 * one sync call.
 */
package com.amazon.muse.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.muse.appcatalog.AppCatalogSyncManager;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.utils.NetworkUtil;

/**
 * check network change to see whether need to sync latest package info.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private AppCatalogSyncManager appCatalogSyncManager;
    /**
     * Wall-clock time at construction; it is only used to hold off syncing during the start-up
     * window.
     */
    private long startTime;
    private static final MuseLog logger = Logger.getLogger(NetworkChangeReceiver.class);

    public NetworkChangeReceiver(AppCatalogSyncManager appSyncManager) {
        appCatalogSyncManager = appSyncManager;
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = NetworkUtil.getConnectivityStatus(context);
        // For example, a receiver created at 1,000 ms that gets a broadcast at 9,000 ms has a span
        // of 8,000 and is skipped, while one at 12,000 ms has a span of 11,000 and can sync.
        long span = System.currentTimeMillis() - startTime;
        // Ignore changes in the first 10 seconds and when there is no connection
        if (span > 10000
                && "android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())
                && status != 0) {
            // Runs on the receiver's thread, so any long work must be handled inside the sync
            // manager.
            appCatalogSyncManager.syncPackagesOnNetworkChange();
        }
    }

    /**
     * Matches only the connectivity-change action, the same one onReceive checks.
     */
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        return filter;
    }
}
