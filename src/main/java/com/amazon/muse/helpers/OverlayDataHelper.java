package com.amazon.muse.helpers;

import android.content.Context;

import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.settings.OverlaySettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to build out json objects with overlay data
 */
public final class OverlayDataHelper {

    private static MuseLog logger = Logger.getLogger(OverlayDataHelper.class);

    private OverlayDataHelper() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * @param context the context calling the helper
     * @param packageId the name of the game app calling the helper
     * @return a String containing a JSON representation of the data
     */
    public static String getStartupData(final Context context, final String packageId,
                                        final String errorScreen, final OverlaySettings settings) {
        // org.json drops a key whose value is null, so a null packageId or errorScreen leaves that
        // key absent. errorScreen is stored under "errorCode". settings must be non-null.
        final JSONObject overlayStartupPackage = new JSONObject();

        // On a JSONException the keys already added stay, and the partly filled object is still
        // returned.
        try {
            overlayStartupPackage.put("packageId", packageId);
            overlayStartupPackage.put("errorCode", errorScreen);
            overlayStartupPackage.put("iconDisabled", settings.isIconDisabled());
            overlayStartupPackage.put("showPermission", settings.showPermissionMenu);
        } catch (final JSONException e) {
            Metric metric = new Metric(MetricNS.STARTUP, MetricResult.ERROR,
                    "GettingOverlayData.PackageId",
                    e);
            logger.w("Exception while creating overlay startup package info", e, metric);
        }

        return overlayStartupPackage.toString();
    }
}
