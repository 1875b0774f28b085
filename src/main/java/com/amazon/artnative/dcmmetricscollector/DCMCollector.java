/*
 * Sends app metric events to DCM through one MetricsFactory obtained at construction. The
 * constructor also sets the factory's static configuration from the sandbox flag, device type,
 * device serial number and, when given, an OAuth helper. recordEvent chooses a parser by event
 * type: "ClickStreamEvent" in any letter case goes through ClickStreamEventParser into a
 * clickstream event, and every other type is copied field by field into a plain metric event.
 * Either parser starts the event as anonymous and switches it to non-anonymous only when both
 * customer and session IDs are non-empty, and that flag picks the recording channel, while the
 * event's own priority is mapped to a DCM priority.
 */
package com.amazon.artnative.dcmmetricscollector;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.artnative.metrics.ARTNativeMetricCollector;
import com.amazon.artnative.metrics.Event;
import com.amazon.client.metrics.thirdparty.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.thirdparty.Channel;
import com.amazon.client.metrics.thirdparty.ClickStreamMetricsEvent;
import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.amazon.client.metrics.thirdparty.Priority;
import com.amazon.client.metrics.thirdparty.configuration.MetricsConfigurationException;
import com.amazon.client.metrics.thirdparty.transport.OAuthHelper;

import java.util.Map;

/**
 * DCMCollector implements ARTNativeMetricCollector to collect metric events
 * from the Application and record them to DCM.
 */
public class DCMCollector implements ARTNativeMetricCollector {

    /**
     * Kept so that setOAuthHelper can pass the context to the factory after construction.
     */
    private final Context context;
    /**
     * Used both to create every metric event and to record it.
     */
    private final MetricsFactory metricsFactory;

    /**
     * DCMCollector Constructor
     * @param context - Android Application Context
     * @param sandbox - whether to use the sandbox configuration
     * @param deviceType - The device type of the device
     * @param deviceSerialNumber - The DSN of the device
     * @throws MetricsConfigurationException
     */
    public DCMCollector(Context context, boolean sandbox, String deviceType, String deviceSerialNumber) throws MetricsConfigurationException {
        // Passing null installs no OAuth helper at construction; setOAuthHelper can install one
        // later.
        this(context, sandbox, deviceType, deviceSerialNumber, null);
    }

    /**
     * DCMCollector Constructor
     * @param context - Android Application Context
     * @param sandbox - whether to use the sandbox configuration
     * @param deviceType - The device type of the device
     * @param deviceSerialNumber - The DSN of the device
     * @param oAuthHelper - The delegate used to authorize the DCM requests
     * @throws MetricsConfigurationException
     */
    public DCMCollector(Context context, boolean sandbox, String deviceType, String deviceSerialNumber,
                        OAuthHelper oAuthHelper) throws MetricsConfigurationException {
        this.context = context;
        // The following setters are static calls on AndroidMetricsFactoryImpl and are not tied to
        // this collector, so building a second collector calls them again with that collector's
        // arguments.
        metricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
        // The sandbox flag selects which DefaultDCMConfiguration supplies the metrics
        // configuration.
        AndroidMetricsFactoryImpl.setMetricsConfiguration(new DefaultDCMConfiguration(sandbox).getMetricsConfiguration());
        AndroidMetricsFactoryImpl.setDeviceType(context, deviceType);
        AndroidMetricsFactoryImpl.setDeviceId(context, deviceSerialNumber);
        if (oAuthHelper != null) {
            setOAuthHelper(oAuthHelper);
        }
    }

    /**
     * Sets the delegate used to authorize the DCM requests.
     * @param oAuthHelper - The delegate used to authorize the DCM requests
     */
    public void setOAuthHelper(OAuthHelper oAuthHelper) {
        // Uses the context saved at construction; the constructor calls this method itself when it
        // is given a non-null helper.
        AndroidMetricsFactoryImpl.setOAuthHelper(context, oAuthHelper);
    }

    @Override
    public void recordEvent(Event event) {
        MetricEvent metricEvent;
        // Calling equalsIgnoreCase on the literal means a null event type takes the parseEvent
        // path instead of throwing, and "clickstreamevent" still counts as a clickstream event.
        if ("ClickStreamEvent".equalsIgnoreCase(event.getEventType())) {
            metricEvent = parseClickStreamEvent(event);
        } else {
            metricEvent = parseEvent(event);
        }

        // Null when the factory created no event, in which case nothing is recorded.
        if (metricEvent != null) {
            Channel channel = Channel.NON_ANONYMOUS;
            // Each parser leaves the event anonymous unless it found both IDs, so this picks
            // ANONYMOUS or NON_ANONYMOUS from that outcome.
            if (metricEvent.getAnonymous()) {
                channel = Channel.ANONYMOUS;
            }
            metricsFactory.record(metricEvent, getPriority(event.getPriority()), channel);
        }
    }

    /**
     * Copies every data, counter, timer and metric entry onto a generic metric event and adds the
     * event type as the "EventType" string.
     */
    private MetricEvent parseEvent(Event event) {
        MetricEvent metricEvent = metricsFactory.createMetricEvent(event.getSource(), event.getName());
        if (metricEvent != null) {
            metricEvent.setAnonymous(true);
            metricEvent.addString("EventType", event.getEventType());

            Map<String,String> data = event.getData();
            for (String key : data.keySet()) {
                String value = data.get(key);
                // The keys "customerId" and "sessionId", in any letter case, become the
                // non-anonymous IDs rather than string fields; every other data key is added as a
                // string.
                if (key.equalsIgnoreCase("customerId")) {
                    metricEvent.setNonAnonymousCustomerId(value);
                } else if (key.equalsIgnoreCase("sessionId")) {
                    metricEvent.setNonAnonymousSessionId(value);
                } else {
                    metricEvent.addString(key, value);
                }
            }

            Map<String,Double> counters = event.getCounters();
            for (String key : counters.keySet()) {
                metricEvent.addCounter(key, counters.get(key));
            }

            Map<String,Double> timers = event.getTimers();
            for (String key : timers.keySet()) {
                metricEvent.addTimer(key, timers.get(key));
            }

            // Metric values may be strings or booleans
            Map<String, Object> metrics = event.getMetrics();
            for (String key : metrics.keySet()) {
                Object metricValue = metrics.get(key);
                // Non-null values become text, so Boolean true is added as "true", and a null
                // value is passed on as null.
                metricEvent.addString(key, metricValue != null ? metricValue.toString() : null);
            }

            // One ID is not enough; for example, a customerId of "c1" with no sessionId leaves the
            // event anonymous, so it goes to the ANONYMOUS channel.
            if (!TextUtils.isEmpty(metricEvent.getNonAnonymousCustomerId())
                    && !TextUtils.isEmpty(metricEvent.getNonAnonymousSessionId())) {
                metricEvent.setAnonymous(false);
            }
        }
        return metricEvent;
    }

    private MetricEvent parseClickStreamEvent(Event event) {
        // Created before the factory call, so it reads the event's data and metrics even when no
        // clickstream event is created.
        ClickStreamEventParser eventBuilder = new ClickStreamEventParser(event);
        ClickStreamMetricsEvent clickStreamMetricsEvent = metricsFactory.createClickStreamMetricEvent(event.getSource(), event.getName());
        if (clickStreamMetricsEvent != null) {
            clickStreamMetricsEvent.setAnonymous(true);

            // Each builder may return null, and that null is passed to the setter as it is.
            clickStreamMetricsEvent.setUsageInfo(eventBuilder.getUsageInfo());
            clickStreamMetricsEvent.setImpressionTrackingData(eventBuilder.getImpressionTrackingData());
            clickStreamMetricsEvent.setECommerceInfo(eventBuilder.getECommerceInfo());
            clickStreamMetricsEvent.setClickstreamUserAgent(eventBuilder.getUserAgent());

            String customerId = eventBuilder.getCustomerId();
            String sessionId = eventBuilder.getSessionId();

            // Unlike parseEvent, which sets each ID it finds, this sets neither ID unless both are
            // non-empty, so the event stays anonymous.
            if (!TextUtils.isEmpty(customerId) && !TextUtils.isEmpty(sessionId)) {
                clickStreamMetricsEvent.setNonAnonymousCustomerId(customerId);
                clickStreamMetricsEvent.setNonAnonymousSessionId(sessionId);
                clickStreamMetricsEvent.setAnonymous(false);
            }

        }
        return clickStreamMetricsEvent;
    }

    /**
     * CRITICAL and HIGH map to HIGH, while NORMAL and any other constant map to NORMAL; the
     * priority must be non-null, because a switch on a null enum throws NullPointerException.
     */
    private Priority getPriority(com.amazon.artnative.metrics.Priority priority) {
        Priority dcmPriority;
        switch (priority) {
            case CRITICAL:
            case HIGH:
                dcmPriority = Priority.HIGH;
                break;
            case NORMAL:
            default:
                dcmPriority = Priority.NORMAL;
                break;
        }
        return dcmPriority;
    }

    @Override
    public String getName() {
        return "DCM_COLLECTOR";
    }
}
