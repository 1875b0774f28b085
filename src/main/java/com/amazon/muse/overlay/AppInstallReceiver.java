/*
 * Relays system package-change broadcasts to the rest of the app. An install triggers a catalog
 * sync of that one package and a local "NewPackageAdded" broadcast, a full removal sends a local
 * "PackageRemoved" broadcast, and a replacement sends nothing. Each local broadcast carries the
 * package name in the "name" extra. getIntentFilter supplies the filter to register with, and its
 * "package" data scheme is what lets these system broadcasts match.
 */
package com.amazon.muse.overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.amazon.muse.appcatalog.AppCatalogSyncManager;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class AppInstallReceiver extends BroadcastReceiver {

    private static final MuseLog logger = Logger.getLogger(AppInstallReceiver.class);
    private AppCatalogSyncManager appCatalogSyncManager;
    public AppInstallReceiver(AppCatalogSyncManager appCatalogSyncManager) {
        this.appCatalogSyncManager = appCatalogSyncManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Uri data = intent.getData();
        // For a package broadcast the data URI looks like "package:com.example.app", so the
        // scheme-specific part is the bare package name.
        String pkgName = data.getSchemeSpecificPart();

        logger.d("Got action:" + action + " for package: " + pkgName);

        Intent newIntent = null;
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED: {
                // A blank name skips the sync, but the NewPackageAdded broadcast below is still
                // sent.
                if (StringUtils.isNotBlank(pkgName)) {
                    Set<String> addedPkg = new HashSet<>();
                    addedPkg.add(pkgName);
                    appCatalogSyncManager.syncPackages(addedPkg);
                }
                newIntent = new Intent("NewPackageAdded");
                break;
            }

            // This action is registered in the filter but leaves newIntent null, so no local
            // broadcast goes out for it.
            case Intent.ACTION_PACKAGE_REPLACED:
                break;

            case Intent.ACTION_PACKAGE_FULLY_REMOVED:
                newIntent = new Intent("PackageRemoved");
                break;
        }

        if(newIntent != null) {
            newIntent.putExtra("name", pkgName);
            LocalBroadcastManager.getInstance(context).sendBroadcast(newIntent);
        }
    }

    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        filter.addDataScheme("package");
        return filter;
    }
}
