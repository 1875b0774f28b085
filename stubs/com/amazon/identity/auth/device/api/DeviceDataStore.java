// Stand-in for the Amazon account library (MAP), which no registry serves: reads device values.
// "Device Serial Number" is the platform's serial number, which only a privileged app may read; where
// it cannot be read the lookup fails with DeviceDataStoreException.
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

public final class DeviceDataStore {
    private static final String KEY_DEVICE_SERIAL_NUMBER = "Device Serial Number";

    private static final DeviceDataStore INSTANCE = new DeviceDataStore();

    private DeviceDataStore() {
    }

    public static DeviceDataStore getInstance(Context context) {
        return INSTANCE;
    }

    public String getValue(String key) throws DeviceDataStoreException {
        if (!KEY_DEVICE_SERIAL_NUMBER.equals(key)) {
            throw new DeviceDataStoreException("No device value named " + key);
        }
        final String serial;
        try {
            serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (SecurityException e) {
            throw new DeviceDataStoreException("The device serial number may not be read", e);
        }
        if (TextUtils.isEmpty(serial) || Build.UNKNOWN.equals(serial)) {
            throw new DeviceDataStoreException("The device serial number is unknown");
        }
        return serial;
    }
}
