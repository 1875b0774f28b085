package com.amazon.muse.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the state of the active network.
 */
public final class NetworkUtil {
    private static final int NOT_CONNECTED = 0;
    private static final int WIFI = 1;
    private static final int MOBILE = 2;
    private static final int OTHER = 3;

    private NetworkUtil() {
    }

    public static boolean isConnected(Context context) {
        return getConnectivityStatus(context) != NOT_CONNECTED;
    }

    /**
     * @return 0 when there is no connected network, else 1 for Wi-Fi, 2 for mobile data and 3 for
     * any other kind.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return NOT_CONNECTED;
        }
        switch (activeNetwork.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return MOBILE;
            default:
                return OTHER;
        }
    }
}
