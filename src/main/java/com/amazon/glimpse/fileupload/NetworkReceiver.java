package com.amazon.glimpse.fileupload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * BroadcastReceiver that is called whenever connectivity changes.
 */
public class NetworkReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "FileUpload.NetReceiver";
    /**
     * Volatile because the receiver writes it and the processor's executor thread reads it through
     * canUpload. It starts false, so nothing uploads until updateNetworkStatus has run once.
     */
    private volatile static boolean connectedNetwork = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        updateNetworkStatus(context);
    }

    /**
     * Return whether there exists mobile or connected wifi
     * @return If network is connected
     */
    public static boolean isNetworkConnected() {
        return connectedNetwork;
    }

    /**
     * Check if the network is accessible and if so, update the queue processor with it
     * @param applicationContext - application context
     */
    public static void updateNetworkStatus(Context applicationContext) {
        ConnectivityManager cm = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
        // This local shadows the static field, so the field is always written as
        // NetworkReceiver.connectedNetwork below.
        boolean connectedNetwork = false;

        for (NetworkInfo info : networkInfo) {
            // Only a connected wifi or mobile network counts. Any other network type leaves the
            // status false.
            if(info.isConnected() && (info.getType() == ConnectivityManager.TYPE_WIFI ||
                    info.getType() == ConnectivityManager.TYPE_MOBILE))
                connectedNetwork = true;
        }

        // Notify the queue processor only when the connection status changes
        if (connectedNetwork != NetworkReceiver.connectedNetwork) {
            NetworkReceiver.connectedNetwork = connectedNetwork;
            // The field is set before notifying, so the poll loop's canUpload check sees the new
            // value. Only a change to true restarts polling.
            RequestQueueProcessor.INSTANCE.setIsNetworkConnected(connectedNetwork);
        } else {
            NetworkReceiver.connectedNetwork = connectedNetwork;
        }
        Log.d(LOG_TAG, "Network is connected = " + connectedNetwork);
    }
}
