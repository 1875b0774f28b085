// Stand-in for the Amazon account library (MAP), which no registry serves: a device value that
// cannot be read.
package com.amazon.identity.auth.device.api;

public class DeviceDataStoreException extends Exception {
    public DeviceDataStoreException(String message) {
        super(message);
    }

    public DeviceDataStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
