/*
 * React Native module, named AppCatalog in JS, that forwards app catalog package broadcasts to JS
 * events. JS can also use it to start a catalog sync or to ask the overlay to refresh. The
 * constructor registers a receiver with LocalBroadcastManager for four actions, and
 * onCatalystInstanceDestroy unregisters it, so these two calls bracket the module's life. The
 * receiver required by the base class is empty with an empty filter; all forwarding goes through
 * the local receiver.
 */
package com.amazon.muse.react.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.utils.PeriodicScheduler;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class AppCatalogModule extends EventDrivenReactContextBaseJavaModule {
    public static final String APP_CATALOG_MODULE_NAME = "AppCatalog";
    public static final String PACKAGE_NAME_KEY = "name";
    public static final String EVENT_PACKAGE_ADDED = "NewPackageAdded";
    public static final String EVENT_PACKAGE_REMOVED = "PackageRemoved";
    public static final String EVENT_PACKAGE_DISABLED = "PackageDisabled";
    public static final String EVENT_PACKAGE_SYNC = "PackageSync";
    /**
     * JS event names differ from the broadcast actions: a NewPackageAdded broadcast is sent to JS
     * as muse.appCatalog.packageAdded, and likewise for removal and sync.
     */
    private static final String ON_NEW_APP_ADDED = "muse.appCatalog.packageAdded";
    private static final String ON_APP_REMOVED = "muse.appCatalog.packageRemoved";
    private static final String ON_APP_SYNC = "muse.appCatalog.packageSync";

    private static final MuseLog logger = Logger.getLogger(AppCatalogModule.class);
    private BroadcastReceiver appCatalogChangesReceiver;

    public AppCatalogModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
        createLocalBroadcastReceiver();
    }

    /**
     * We use a local broadcast to handle app catalog events
     * and forward them to JS as events.
     */
    protected void createLocalBroadcastReceiver() {
        appCatalogChangesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String intentAction = intent.getAction();

                Bundle extras = intent.getExtras();
                // Missing extras or a missing name give a null package name, which is still put
                // into the event params.
                String packageName = extras != null ?
                        extras.getString(PACKAGE_NAME_KEY, null) : null;
                WritableMap params = Arguments.createMap();

                params.putString(PACKAGE_NAME_KEY, packageName);
                // PackageDisabled is in the filter but has no case here, so such broadcasts reach
                // this receiver and send no event.
                switch (intentAction) {
                    case EVENT_PACKAGE_ADDED:
                        sendEvent(ON_NEW_APP_ADDED, params);
                        break;
                    case EVENT_PACKAGE_REMOVED:
                        sendEvent(ON_APP_REMOVED, params);
                        break;
                    case EVENT_PACKAGE_SYNC:
                        sendEvent(ON_APP_SYNC, params);
                        break;
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EVENT_PACKAGE_ADDED);
        intentFilter.addAction(EVENT_PACKAGE_REMOVED);
        intentFilter.addAction(EVENT_PACKAGE_SYNC);
        intentFilter.addAction(EVENT_PACKAGE_DISABLED);

        // Only broadcasts sent through LocalBroadcastManager in this process reach the receiver,
        // not system package broadcasts.
        LocalBroadcastManager
                .getInstance(getReactApplicationContext())
                .registerReceiver(appCatalogChangesReceiver, intentFilter);
    }

    /**
     * @return - An empty receiver with an empty filter
     */
    @Override
    protected Pair<BroadcastReceiver, IntentFilter> createBroadcastReceiver() {
        return Pair.create(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                return;
            }
        }, new IntentFilter());
    }

    @Override
    protected MetricNS getMetricNamespace() {
        return MetricNS.OVERLAY;
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Unregisters the same receiver object the constructor registered, so a second
        // registration elsewhere would not be removed here.
        LocalBroadcastManager.getInstance(getReactApplicationContext())
                .unregisterReceiver(appCatalogChangesReceiver);
    }

    @Override
    public String getName() {
        return APP_CATALOG_MODULE_NAME;
    }

    /**
     * Called by JS to force a sync right now.
     */
    @ReactMethod
    public void startAppCatalogSync() {
        // Starts the sync through PeriodicScheduler's broadcast rather than running it on this
        // thread.
        PeriodicScheduler.broadcastAppCatalogSyncNotification(getReactApplicationContext());
    }

    @ReactMethod
    public void appCatalogUpdated() {
        // Sends a local OVERLAY_EVENT broadcast with message OVERLAY_REFRESH for whichever local
        // receiver listens for that action.
        Intent intent = new Intent("OVERLAY_EVENT");
        intent.putExtra("message", "OVERLAY_REFRESH");
        LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(intent);
    }

}
