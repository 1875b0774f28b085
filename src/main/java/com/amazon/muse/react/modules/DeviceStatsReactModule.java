/*
 * Exposes device facts to React Native JavaScript under the name "DeviceStats", answering each
 * request through a promise. Disk space is resolved as text. Device info is built as a JSON object
 * holding the model, the manufacturer and, when the device data store can supply it, the serial
 * number, then resolved as its serialized string. A failure to add a JSON field or to read the
 * serial number is logged with an error metric and never rejects the promise, so callers receive
 * whichever fields were added.
 */
package com.amazon.muse.react.modules;

import android.os.Build;

import com.amazon.identity.auth.device.api.DeviceDataStore;
import com.amazon.identity.auth.device.api.DeviceDataStoreException;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.amazon.muse.utils.FileUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStatsReactModule extends ReactContextBaseJavaModule {
    private static final MuseLog logger = Logger.getLogger(DeviceStatsReactModule.class);

    private static final String DEVICE_STATS_MODULE_NAME = "DeviceStats";

    private static final String KEY_DEVICE_MANUFACTURER = "Manufacturer";
    private static final String KEY_DEVICE_MODEL = "Model";
    private static final String KEY_DEVICE_DSN = "DSN";

    public DeviceStatsReactModule(ReactApplicationContext context) {
        super(context);
    }

    @ReactMethod
    public void getAvailableDiskSpace(Promise promise) {
        // String concatenation turns the value from FileUtils into text, so JavaScript receives a
        // string rather than a number.
        promise.resolve("" + FileUtils.getAvailableDiskSpace());
    }

    @ReactMethod
    public void getDeviceManufacturer(Promise promise) {
        promise.resolve(Build.MANUFACTURER);
    }

    @ReactMethod
    public void getDeviceInfo(Promise promise) {
        JSONObject json = new JSONObject();
        this.putToJSON(json, KEY_DEVICE_MODEL, Build.MODEL);
        this.putToJSON(json, KEY_DEVICE_MANUFACTURER, Build.MANUFACTURER);

        try {
            final DeviceDataStore deviceDataStore = DeviceDataStore.getInstance(getReactApplicationContext());
            // If getInstance or getValue throws DeviceDataStoreException, the DSN key is simply
            // absent from the resolved JSON, while Model and Manufacturer remain.
            this.putToJSON(json, KEY_DEVICE_DSN, deviceDataStore.getValue("Device Serial Number"));
        } catch (DeviceDataStoreException e) {
            logger.e("Couldn't get device serial number", e,
                    new Metric(MetricNS.DEVICE_STATS, MetricResult.ERROR, "DeviceStats.GetDeviceSerialNumber", e));
        }

        // The promise always resolves here, even when every field failed, in which case the text
        // is an empty JSON object.
        promise.resolve(json.toString());
    }

    /**
     * Wraps JSONObject.put so that a JSONException for one key is logged with a metric tagged by
     * that key, leaving the other keys and the caller unaffected.
     */
    private void putToJSON(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            final Metric metric =
                    new Metric(MetricNS.DEVICE_STATS, MetricResult.ERROR, "DeviceStats.JSONError", key);
            logger.e("Could not add " + key + " to json object", e, metric);
        }
    }

    @Override
    public String getName() {
        return DEVICE_STATS_MODULE_NAME;
    }
}
