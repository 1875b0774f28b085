/*
 * Holds display details in static fields and derives capture sizes and UI scaling from them. init
 * stores the context and capture setting, then runs initScaling, so it must be called first.
 * Capture sizes use the setting's height as one side and derive the other from the live display
 * aspect ratio.
 */
package com.amazon.muse.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.amazon.muse.helpers.AppConfigHelper;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.settings.MotionCaptureSetting;

public final class DeviceDetailUtil {
    private static final MuseLog logger = Logger.getLogger(DeviceDetailUtil.class);
    private static Context mContext;
    private static MotionCaptureSetting mSetting;
    private static int pxWidth;
    private static int pxHeight;
    private static float density;
    private static float dpWidth;
    /**
     * scaleText returns its input unchanged until initScaling runs. density stays 0 until then, so
     * scaleDP returns 0.
     */
    private static float scalingFactor = 1.0f;

    private DeviceDetailUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static void init(Context context, MotionCaptureSetting setting) {
        DeviceDetailUtil.mContext = context;
        DeviceDetailUtil.mSetting = setting;
        initScaling();
    }

    /**
     * Only logs an error with a metric; it neither throws nor returns a flag, so callers go on to
     * use the fields regardless.
     */
    public static void checkInitialization() {
        if (mContext == null || mSetting == null) {
            logger.e("DeviceDetailUtil is not initialized", new Metric(MetricNS.DEVICE_DETAIL, MetricResult.ERROR, "DeviceDetailInitializationFailed"));
        }
    }

    public static DisplayMetrics getDisplayMetrics() {
        checkInitialization();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics fills in the full size of the default display, unlike the resource
        // metrics from getDisplayMetricsFromContext.
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics;
    }

    public static DisplayMetrics getDisplayMetricsFromContext() {
        checkInitialization();
        return mContext.getResources().getDisplayMetrics();
    }

    public static int getHeight() {
        checkInitialization();
        int height;
        // With a 1080x2340 portrait display and a setting height of 720, this gives 720 × 2340 /
        // 1080 = 1560.
        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            //height is dependent on width for portrait mode
            height = calculatedHeightPixel();
        }
        else {
            //height is set from setting page in landscape mode
            height = mSetting.getHeight();
        }
        // Odd sizes are rounded up to the next even number, so 1561 becomes 1562.
        if (height % 2 != 0) {
            height = height + 1;
        }
        return height;
    }

    public static int getWidth() {
        checkInitialization();
        int width;
        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            //width will be set to height in portrait mode from setting page
            width = mSetting.getHeight();
        }
        else {
            //width is dependent on height for  landscape mode
            width = calculatedWidthPixel();
        }
        if (width % 2 != 0) {
            width = width + 1;
        }
        return width;
    }

    public static int calculatedWidthPixel() {
        checkInitialization();
        // In landscape on a 2340x1080 display, 2340 / 1080 × 720 rounds to 1560.
        return (int) Math.round(getAspectRatio() * mSetting.getHeight());
    }

    public static int calculatedHeightPixel() {
        checkInitialization();
        return (int) Math.round(mSetting.getHeight() / getAspectRatio());
    }

    public static double getAspectRatio() {
        checkInitialization();
        // Follows the current orientation, so the ratio inverts when the display rotates.
        return (double) getDisplayMetrics().widthPixels / getDisplayMetrics().heightPixels;
    }

    public static int getOrientation() {
        checkInitialization();
        return mContext.getResources().getConfiguration().orientation;
    }

    public static boolean isTablet() {
        // devices at least 600dp wide are treated as tablets
        return dpWidth >= 600;
    }

    public static float getAspectRatioFactor() {
        // tablets have a wider screen
        return isTablet() ? 1.33f : 1;
    }

    private static float dpToPx(float value) {
        return value  * density;
    }

    public static void initScaling() {
        checkInitialization();
        // In landscape the width and height pixels are swapped, so pxWidth holds the
        // portrait-orientation width.
        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            pxWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            pxHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        }
        else {
            pxWidth = mContext.getResources().getDisplayMetrics().heightPixels;
            pxHeight = mContext.getResources().getDisplayMetrics().widthPixels;
        }
        density = mContext.getResources().getDisplayMetrics().density;
        // dpWidth has to be set before getAspectRatioFactor runs. For example, 1080 px at density
        // 3 gives 360 dp and a factor of 1.0, while 1600 px at density 2 gives 800 dp, which
        // counts as a tablet, so the factor is 800 / 360 / 1.33 ≈ 1.67.
        dpWidth = pxWidth / density;
        // scale relative to a base width of 360dp
        scalingFactor = dpWidth / 360 / getAspectRatioFactor();
    }

    public static int scaleDP(int dp) {
        // The result is truncated: 16 dp at factor 1.67 and density 2 gives about 53.4, which is
        // cast to 53.
        return (int) dpToPx(dp * scalingFactor);
    }

    public static float scaleText(int dp) {
        // The value is not multiplied by density, so it stays in scaled units.
        return dp * scalingFactor;
    }

    public static boolean hasEnoughMemoryForRecording() {
        final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Compares free bytes on the data partition with the configured buffer size, and does not
        // depend on init.
        return stat.getAvailableBytes() >= AppConfigHelper.getDeviceBufferMemory();
    }
}
