package com.amazon.muse.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class AppUtils {

    private AppUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Whether a service of this app with the given class is running. From Android O on, the
     * system lists only the caller's own services, which is all this asks about.
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : services) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
