/*
 * Stand-in for Amazon's device metrics client (not served by any registry): it keeps every event
 * recorded through it where a caller can read it, and logs it. Nothing is sent anywhere.
 */
package com.amazon.client.metrics.thirdparty;

import android.content.Context;
import android.util.Log;

import com.amazon.client.metrics.thirdparty.configuration.MetricsConfiguration;
import com.amazon.client.metrics.thirdparty.configuration.MetricsConfigurationException;
import com.amazon.client.metrics.thirdparty.transport.OAuthHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;
import lombok.Value;

/** The process-wide metrics factory: it makes events and keeps those recorded through it. */
public class AndroidMetricsFactoryImpl implements MetricsFactory {

    private static final AndroidMetricsFactoryImpl INSTANCE = new AndroidMetricsFactoryImpl();

    @Getter
    private static volatile MetricsConfiguration metricsConfiguration;
    @Getter
    private static volatile String deviceType;
    @Getter
    private static volatile String deviceId;
    @Getter
    private static volatile OAuthHelper oAuthHelper;

    /** Every event recorded, in order. */
    @Getter
    private final List<RecordedEvent> recordedEvents = new CopyOnWriteArrayList<>();

    /** One recorded event with the priority and channel it was recorded with. */
    @Value
    public static class RecordedEvent {
        MetricEvent event;
        Priority priority;
        Channel channel;
    }

    public static AndroidMetricsFactoryImpl getInstance(Context context) {
        return INSTANCE;
    }

    public static void setMetricsConfiguration(MetricsConfiguration configuration) throws MetricsConfigurationException {
        if (configuration == null) {
            throw new MetricsConfigurationException("No metrics configuration");
        }
        metricsConfiguration = configuration;
    }

    public static void setDeviceType(Context context, String type) {
        deviceType = type;
    }

    public static void setDeviceId(Context context, String id) {
        deviceId = id;
    }

    public static void setOAuthHelper(Context context, OAuthHelper helper) {
        oAuthHelper = helper;
    }

    @Override
    public MetricEvent createMetricEvent(String source, String name) {
        return new MetricEvent(source, name);
    }

    @Override
    public ClickStreamMetricsEvent createClickStreamMetricEvent(String source, String name) {
        return new ClickStreamMetricsEvent(source, name);
    }

    @Override
    public void record(MetricEvent event, Priority priority, Channel channel) {
        recordedEvents.add(new RecordedEvent(event, priority, channel));
        Log.i("MetricsFactory", priority + " " + channel + " " + event);
    }
}
