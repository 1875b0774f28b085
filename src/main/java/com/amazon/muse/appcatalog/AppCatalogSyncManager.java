package com.amazon.muse.appcatalog;

import android.content.Context;

import com.amazon.muse.clientconfig.ClientConfig;
import com.amazon.muse.clientconfig.ClientConfigEnum;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.settings.OverlaySettings;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Starts catalog sync tasks and keeps, in memory, the packages whose sync was deferred for lack of
 * network.
 */
public class AppCatalogSyncManager implements IPendingCatalogPackagesTracker {
    private static final MuseLog LOGGER = Logger.getLogger(AppCatalogSyncManager.class);
    private OverlaySettings overlaySettings;
    private Context context;
    /**
     * Starting at 0 makes the first network-change sync never throttled, since the elapsed time
     * equals the current epoch time.
     */
    private long lastSyncTime;

    // Note: Pending packages are kept in memory only,
    // so when the app is stopped, previously pending packages are lost.
    private Set<String> pendingPackages = ConcurrentHashMap.newKeySet();

    public AppCatalogSyncManager(OverlaySettings overlaySettings, Context context) {
        this.overlaySettings = overlaySettings;
        this.context = context;
        this.lastSyncTime = 0;
    }

    // Sync list of installed apps
    public void fullInstalledAppsSync() {
        // Null package names make the task sync every installed non-system app.
        performSync(null);
    }

    public void syncPackages(final Set<String> packageNames) {
        performSync(packageNames);
    }

    /**
     * When network state changes, sync the packages that are waiting due to service
     * unavailability. Calls are throttled by client config.
     * 2 scenarios:
     * 1. App has not yet synced with the app catalog for the first time.
     * 2. Earlier refreshes left packages pending.
     */
    public synchronized void syncPackagesOnNetworkChange() {
        if (!ClientConfig.getInstance().getBoolean(ClientConfigEnum.APP_CATALOG_SYNC_ON_NETWORK_CHANGE_ENABLED)) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        long elapsedMillis = currentTime - this.lastSyncTime;
        // Config value is in seconds; for example, 300 becomes 300000 ms.
        long throttleTime = ClientConfig.getInstance().getInt(ClientConfigEnum.APP_CATALOG_SYNC_THROTTLE_NETWORK_CHANGE) * 1000L;
        if (elapsedMillis < throttleTime) {
            return;
        }

        // Set before syncing, so the next call is throttled even if performSync returns early
        // because sync is disabled.
        this.lastSyncTime = currentTime;
        if (isPendingFirstTimeSync()) {
            LOGGER.i("Network change pending first time sync",
                    new Metric(MetricNS.APP_CATALOG, MetricResult.ATTEMPT, "AppCatalogNetworkChangeInitSync"));
            performSync(null); // This will sync all installed apps
        } else if (pendingPackages.size() > 0) {
            LOGGER.i("Pending new packages sync",
                    new Metric(MetricNS.APP_CATALOG, MetricResult.ATTEMPT, "AppCatalogNetworkChangePendingSync"));
            // The live set is passed; the task copies it into its own set on the background
            // thread.
            performSync(pendingPackages);
        }
    }

    private boolean shouldSync() {
        // If overlay feature is disabled by user, we will not perform any app catalog sync operations
        if (!overlaySettings.isEnabled()) {
            return false;
        }

        // If overlay catalog sync is disabled via client config, no further refresh operations will be done.
        return ClientConfig.getInstance().getBoolean(ClientConfigEnum.APP_CATALOG_SYNC_ENABLED);
    }

    private void performSync(final Set<String> packageNames) {
        if (!shouldSync()) {
            return;
        }

        // Load installed apps and update overlay state asynchronously
        AppCatalogSyncTask fetchPackagesTask = new AppCatalogSyncTask(this, overlaySettings, context, packageNames);
        fetchPackagesTask.execute();
    }

    private boolean isPendingFirstTimeSync() {
        // A first-time sync is pending when the overlay is on but no enabled-package list has been
        // stored yet.
        return overlaySettings.isEnabled() && overlaySettings.getOverlayEnabledPackages() == null;
    }

    @Override
    public void removePendingPackages(final Collection<String> packageNames) {
        pendingPackages.removeAll(packageNames);
    }

    @Override
    public void addPendingPackages(final Collection<String> packageNames) {
        pendingPackages.addAll(packageNames);
    }

    @Override
    public Set<String> getPendingPackages() {
        // Returns an immutable snapshot, so callers neither see later changes nor can modify the
        // pending set.
        ImmutableSet.Builder<String> setBuilder = new ImmutableSet.Builder<>();
        setBuilder.addAll(pendingPackages);
        return setBuilder.build();
    }
}
