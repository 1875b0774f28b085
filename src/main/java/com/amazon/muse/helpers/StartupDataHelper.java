/*
 * Builds the JSON the app receives at startup: a platform section, a flattened client-config
 * section and a performance section. A separate auth payload is built after refreshing cookies.
 * Most fields are put inside their own try block, so a failed field is logged with a metric and
 * left out while the rest still go through. Static fields carry state across calls: the platform
 * object is built once and reused. The last recorded bundle load times, kept apart for the main
 * app and for other activities, decide whether a later load is logged as a startup or as a reload.
 */
package com.amazon.muse.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.pm.PackageInfoCompat;

import com.amazon.muse.clientconfig.ClientConfig;
import com.amazon.muse.errors.BugsnagConfig;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.logging.TimerInfo;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.utils.PackageManagerUtils;
import com.amazon.muse.utils.RNBundleUpdate;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to build out json objects with general app data
 */
public class StartupDataHelper {

    private static MuseLog logger = Logger.getLogger(StartupDataHelper.class);

    // cache platform
    private static JSONObject platform = null;

    // cache initial start time
    private static Long initialMainStartTime = null;

    /**
     * Same role as initialMainStartTime, but shared by every activity name other than "App".
     */
    private static Long initialOverlayStartTime = null;

    /**
     * @param coldStart  whether or not the start is cold
     * @return a JSON object containing the data
     */
    public static JSONObject getStartupData(final Context context, final boolean coldStart) {
        // Each section gets its own try, so a failure putting one key still leaves the others; the
        // builders below already catch errors on their own fields.
        final JSONObject startupData = new JSONObject();

        try {
            startupData.put("platform", getPlatformData(context));
        } catch (final JSONException e) {
            Metric metric = new Metric(MetricNS.STARTUP, MetricResult.ERROR,
                    "GettingData.PlatformData",
                    e);
            logger.w("Exception while creating startup platform data", e, metric);
        }

        try {
            startupData.put("appConfig", getAppConfigData(context));
        } catch (final JSONException e) {
            Metric metric = new Metric(MetricNS.STARTUP,
                    MetricResult.ERROR,
                    "GettingData.AppConfigData", e);
            logger.w("Exception while creating startup platform data", e, metric);
        }

        try {
            startupData.put("performance", getMusePerformanceData(coldStart));
        } catch (final JSONException e) {
            Metric metric = new Metric(MetricNS.STARTUP,
                    MetricResult.ERROR,
                    "GettingData.PerformanceData",
                    e);
            logger.w("Exception while creating startup performance data", e, metric);
        }

        return startupData;
    }

    /**
     * @param context  the context calling the helper
     * @return a String containing a JSON representation of the data
     */
    public static String getAsyncStartupData(final Context context) {
        CookieHelper.getInstance().refreshMuseCookies();
        JSONObject startupData = new JSONObject();

        try {
            startupData.put("auth", AuthHelper.getAuthData(context));
        } catch (final JSONException e) {
            Metric metric = new Metric(MetricNS.STARTUP, MetricResult.ERROR,
                    "GettingData.AuthData",
                    e);
            logger.w("Exception while creating startup auth data", e, metric);
        }

        // Returns a string, unlike getStartupData, which returns the JSONObject itself.
        return startupData.toString();
    }

    private static JSONObject getMusePerformanceData(final boolean coldStart) {
        final JSONObject musePerformanceData = new JSONObject();

        final String startType = coldStart ? "Cold" : "Warm";
        try {
            musePerformanceData.put("startType", startType);
        } catch (JSONException e) {
            Metric metric = new Metric(MetricNS.STARTUP,
                    MetricResult.ERROR,
                    "GettingData.Performance.StartType",
                    e);
            logger.w("Error while putting start type in JSON", e, metric);
        }
        try {
            // This is the time the data is built, not the time the process or bundle launched.
            musePerformanceData.put("startTime", System.currentTimeMillis());
        } catch (JSONException e) {
            Metric metric = new Metric(MetricNS.STARTUP, MetricResult.ERROR,
                    "GettingData.Performance.StartTime",
                    e);
            logger.w("Error while putting start time in JSON", e, metric);
        }

        return musePerformanceData;
    }

    private static JSONObject getPlatformData(final Context context) {
        // Built on the first call only; later calls return the same object and ignore their
        // context argument.
        if (platform == null) {
            final JSONObject platformData = new JSONObject();
            try {
                // Flags 0 requests no extra package details. A name-not-found or JSON error here
                // skips the remaining version fields of this block.
                final PackageInfo packageInfo = context.getPackageManager().
                        getPackageInfo(context.getPackageName(), 0);
                platformData.put("appVersion", packageInfo.versionName);
                // The long version code is stored as a decimal string.
                platformData.put("appVersionCode", Long.toString(PackageInfoCompat.getLongVersionCode(packageInfo)));
                // A fixed literal, the same on every device.
                platformData.put("appBrazilVersion", "1.0.6189.0");
            } catch (final PackageManager.NameNotFoundException | JSONException e) {
                Metric metric = new Metric(MetricNS.STARTUP, MetricResult.ERROR,
                        "GettingData.Platform.AppVersion", e);
                logger.w("Error while putting app version in JSON", e, metric);
            }
            try {
                platformData.put("rnBundleVersion", RNBundleUpdate.getRNBundleVersion());
            } catch (final JSONException e) {
                Metric metric = new Metric(MetricNS.STARTUP,
                        MetricResult.ERROR,
                        "GettingData.Platform.RNBundleVersion", e);
                logger.w("Error while putting bundle version in JSON", e, metric);
            }
            try {
                platformData.put("osVersion", Build.VERSION.RELEASE);
            } catch (final JSONException e) {
                Metric metric = new Metric(MetricNS.STARTUP,
                        MetricResult.ERROR,
                        "GettingData.Platform.OsVersion",
                        e);
                logger.w("Error while putting OS version in JSON", e, metric);
            }

            try {
                platformData.put("osSDK", Build.VERSION.SDK_INT);
            } catch (final JSONException e) {
                Metric metric = new Metric(MetricNS.STARTUP, MetricResult.ERROR, "GettingData.Platform.OsSDK", e);
                logger.w("Error while putting OS SDK in JSON", e, metric);
            }

            // Catches any Exception, not just JSONException, so a failing feature query also drops
            // only this field.
            try {
                final boolean supportsTelephony = context.getPackageManager().
                        hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
                platformData.put("telephony", supportsTelephony);
                logger.i("Supports telephony: " + supportsTelephony);
            } catch (final Exception e) {
                Metric metric = new Metric(MetricNS.STARTUP, MetricResult.ERROR,
                        "GettingData.Platform.Telephony", e);
                logger.w("Error while putting supportsTelephony in JSON", e, metric);
            }

            try {
                platformData.put("deviceManufacturer", Build.MANUFACTURER);
            } catch (final JSONException e) {
                Metric metric = new Metric(MetricNS.STARTUP, MetricResult.ERROR,
                        "GettingData.Platform.Manufacturer", e);
                logger.w("Error while putting MANUFACTURER in JSON", e, metric);
            }
            // Assigned after all the blocks, so an object missing failed fields is cached as it
            // stands for the rest of the process.
            platform = platformData;
        }
        return platform;
    }

    private static JSONObject getAppConfigData(final Context context) {
        final JSONObject appConfigData = new JSONObject();
        // A single try covers the whole section, so the first JSONException drops every key after
        // it, while keys already put remain.
        try {
            // ClientConfig entries go in first; the fixed keys put afterwards replace any entry
            // with the same name.
            final Map<String, Object> appConfigKeyValuePairs = ClientConfig.getInstance().getAll();
            for (Map.Entry<String, Object> entry : appConfigKeyValuePairs.entrySet()) {
                appConfigData.put(entry.getKey(), entry.getValue());
                logger.d("ClientConfig: " + entry.getKey() + ": " + entry.getValue());
            }

            final String museStage = AppConfigHelper.getMuseStage();
            // org.json removes a key when its value is null, so a null stage, endpoint or user id
            // leaves that key out.
            appConfigData.put("MUSE_STAGE", museStage);
            logger.d("AppConfig: MUSE_STAGE: " + museStage);

            final String museEndpoint = AppConfigHelper.getMuseEndpoint();
            appConfigData.put("MUSE_ENDPOINT", museEndpoint);
            logger.d("AppConfig: MUSE_ENDPOINT: " + museEndpoint);

            final String betaCustomerId = AppConfigHelper.getBetaCustomerId();
            appConfigData.put("BetaCustomerId", betaCustomerId);
            logger.d("AppConfig: BetaCustomerId: " + betaCustomerId);

            final String bugsnagUserId = BugsnagConfig.getUserId();
            appConfigData.put("BUGSNAG_USER_ID", bugsnagUserId);
            logger.d("AppConfig: BUGSNAG_USER_ID: " + bugsnagUserId);

            final boolean isQA = false;
            appConfigData.put("IS_QA", isQA);
            logger.d("AppConfig: IS_QA: " + isQA);

            appConfigData.put("IS_PLAYSTORE_APP", PackageManagerUtils.isMuseInstalledFromGooglePlayStore(context));

            appConfigData.put(ClientConfig.InternalConfigEnum.UNAUTHENTICATED_USERID.getName(),
                    ClientConfig.getInstance().getUnauthenticatedUserId());
        } catch (final JSONException e) {
            Metric metric = new Metric(MetricNS.STARTUP,
                    MetricResult.ERROR,
                    "GettingData.AppConfig.", e);
            logger.w("Error while putting muse endpoints in JSON", e, metric);
        }

        return appConfigData;
    }

    public static void logBundleStartupTime(final String appLaunchTimeInMillis,
                                            final String activityName,
                                            final String activityPlatform) {
        // BundleLoaded metrics & timers for the main app and for other activities are tracked separately.
        // The bundle may be loaded multiple times, so the startup time is only logged when
        // timeInMillis is greater than initialMainStartTime/initialOverlayStartTime
        long timeInMillis = Long.valueOf(appLaunchTimeInMillis);
        // Long.valueOf has already thrown NumberFormatException for a null or non-numeric string.
        // Only the exact name "App" uses the main slot; every other name, including null, shares
        // the overlay slot.
        if ("App".equals(activityName)) {
            // Example: App loads at 1000, which is logged and stored. A later App load at 1000 or
            // 900 is logged as a reload, since equal times count too. App at 1500 is logged as a
            // startup, and the slot moves to 1500.
            if (initialMainStartTime != null && initialMainStartTime >= timeInMillis) {
                logReactNativeReload(activityName, activityPlatform);
            } else {
                logStartupTime(timeInMillis, activityName, activityPlatform);
                // Stored only after a logged startup, so the slot always holds the latest time
                // that was logged.
                initialMainStartTime = timeInMillis;
            }
        } else {
            if (initialOverlayStartTime != null && initialOverlayStartTime >= timeInMillis) {
                logReactNativeReload(activityName, activityPlatform);
            } else {
                logStartupTime(timeInMillis, activityName, activityPlatform);
                initialOverlayStartTime = timeInMillis;
            }
        }
    }

    /**
     * Log startup time for bundle(App, OverlayActivity etc.)
     */
    private static void logStartupTime(final long timeInMillis,
                                       final String activityName,
                                       final String activityPlatform) {
        // The timer starts from the launch time passed in. The metric name has the form
        // activity.platform.BundleLoaded, e.g. App.P.BundleLoaded for activity "App" and platform
        // "P".
        TimerInfo timerInfo = new TimerInfo(activityName + " startup", timeInMillis);
        Metric metric = new Metric(MetricNS.STARTUP, MetricResult.SUCCESS,
                String.format("%s.%s.%s", activityName, activityPlatform,
                        "BundleLoaded"));
        logger.time_log(timerInfo, String.format("%s activity RNJS AppWrapper constructor in"
                + " %s start", activityName, activityPlatform), metric);
    }

    /**
     * Log that a bundle was loaded again after its initial startup.
     */
    private static void logReactNativeReload(final String activityName,
                                             final String activityPlatform) {
        // Logged with result ERROR, so reloads show up as failures in the STARTUP namespace under
        // activity.platform.ReactNativeReload.
        Metric metric = new Metric(MetricNS.STARTUP, MetricResult.ERROR,
                String.format("%s.%s.%s", activityName, activityPlatform,
                        "ReactNativeReload"));
        logger.i(activityName + " react activity reloaded", metric);
    }
}
