package com.amazon.muse.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.amazon.muse.clientconfig.ClientConfigEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility component to access helper method related to PackageManager.
 */
public final class PackageManagerUtils {

    /**
     * Returns list of installed app(s).
     * @param applicationContext Application context.
     * @return List of installed app(s).
     * @throws Exception In case any problem while fetching list of apps.
     */
    public static List<String> getInstalledPackages(Context applicationContext) throws Exception {
        // A null context or package manager yields an empty list rather than an exception.
        List<String> installedApps = new ArrayList<>();

        if (applicationContext != null && applicationContext.getPackageManager() != null) {
            PackageManager packageManager = applicationContext.getPackageManager();

            for (PackageInfo packageInfo : packageManager.getInstalledPackages(0)) {
                // Only packages with a launch intent are listed. Packages without a launchable
                // activity are left out.
                if (packageManager.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                    installedApps.add(packageInfo.packageName);
                }
            }
        }

        return installedApps;
    }

    /**
     * Checks if Muse is installed from Google Play Store.
     * @param applicationContext Application context.
     * @return Returns true if Muse is installed from Play Store otherwise false.
     */
    public static boolean isMuseInstalledFromGooglePlayStore(Context applicationContext) {
        String installerPackageName = null;

        if (applicationContext != null && applicationContext.getPackageManager() != null) {
            installerPackageName = applicationContext.getPackageManager().getInstallerPackageName(applicationContext.getPackageName());
        }

        // Calling equalsIgnoreCase on the config value lets a null installer name return false
        // instead of throwing.
        return ClientConfigEnum.GOOGLE_PLAY_PACKAGE_NAME.getValue().toString().equalsIgnoreCase(installerPackageName);
    }
}
