// Stand-in for Amazon Device Messaging, which no registry serves. No messaging service stands behind
// it, so it answers that ADM is not supported on this device (the app then uses FCM) and a
// registration request is not sent anywhere.
package com.amazon.device.messaging;

import android.content.Context;
import android.util.Log;

public class ADM {
    private static final String TAG = "ADM";

    private final Context context;

    public ADM(Context context) {
        this.context = context;
    }

    public boolean isSupported() {
        return false;
    }

    public void startRegister() {
        Log.w(TAG, "ADM is not supported on this device; " + context.getPackageName() + " is not registered");
    }
}
