/*
 * React Native bridge module, named RNJsAnalyticsLogger in JS, that turns JSON attribute strings
 * into WritableMaps for AnalyticsEventHandler. The map is passed either with a named event or as
 * attribution tracking attributes. Both methods flatten each top-level JSON value to a string. The
 * receiver required by the base class matches no actions, so the module does its work only through
 * its React methods.
 */
package com.amazon.muse.react.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Pair;

import com.amazon.muse.analytics.AnalyticsEventHandler;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;
import com.bugsnag.android.Bugsnag;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class AnalyticsLoggerReactModule extends EventDrivenReactContextBaseJavaModule {
    private static final String RNJSANALYTICSLOGGER = "RNJsAnalyticsLogger";
    private static final MuseLog logger = Logger.getLogger(AnalyticsLoggerReactModule.class);
    private Gson gson;

    public AnalyticsLoggerReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        gson = new Gson();
    }

    @Override
    protected Pair<BroadcastReceiver, IntentFilter> createBroadcastReceiver() {
        return Pair.create(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
            }
        }, new IntentFilter());
    }

    @Override
    protected MetricNS getMetricNamespace() {
        return MetricNS.MUSE_ANALYTICS_LOG;
    }

    @ReactMethod
    public void logEvent(String eventName, String eventAttributesJson, boolean isAmazonDeviceOnly) {
        // A null or malformed string fails here, outside the try, so the error reaches the caller
        // rather than Bugsnag. Each value goes through getAsString: {"a":1,"b":"x"} becomes a="1"
        // and b="x", while a nested object throws.
        JsonObject eventAttributesJsonObject = gson.fromJson(eventAttributesJson, JsonObject.class);
        WritableMap eventAttributes = Arguments.createMap();

        for (Map.Entry<String, JsonElement> entry : eventAttributesJsonObject.entrySet()) {
            eventAttributes.putString(entry.getKey(), entry.getValue().getAsString());
        }

        // Only the handler call is guarded. A failure is logged with an error metric and reported
        // to Bugsnag, and nothing is rethrown to JS.
        try {
            AnalyticsEventHandler.getInstance().logExternalEvent(eventName, eventAttributes, isAmazonDeviceOnly);
        } catch (Exception e) {
            logger.e("Error logging analytics event", e, new Metric(getMetricNamespace(), MetricResult.ERROR, "PinpointLogEvent"));
            Bugsnag.notify(e);
        }
    }

    @ReactMethod
    public void setAttributionTrackingAttributes(String attributionTrackingAttributesJson) {
        // Flattens values the same way as logEvent, but has no try block, so any parse or handler
        // exception propagates.
        JsonObject attributionTrackingAttributesJsonObject = gson.fromJson(attributionTrackingAttributesJson, JsonObject.class);
        WritableMap attributionTrackingAttributes = Arguments.createMap();

        for (Map.Entry<String, JsonElement> entry : attributionTrackingAttributesJsonObject.entrySet()) {
            attributionTrackingAttributes.putString(entry.getKey(), entry.getValue().getAsString());
        }
        AnalyticsEventHandler.getInstance().setAttributionTrackingAttributes(attributionTrackingAttributes);
    }

    @Override
    public String getName() {
        return RNJSANALYTICSLOGGER;
    }
}
