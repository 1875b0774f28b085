/*
 * Lazily creates one process-wide holder for an ARTNativeMetrics instance and connects it to a DCM
 * collector on a background thread. getInstance uses double-checked locking on a volatile field,
 * so the constructor runs at most once. The constructor returns at once while a single-thread
 * executor builds the collector, attaches the OAuth helper, configures the metrics factory and
 * registers the collector as the default. recordEvent and getARTNativeMetrics can therefore run
 * before that setup finishes, and setup failures are only logged.
 */
package com.amazon.muse.logging.metrics;

import android.content.Context;

import com.amazon.artnative.dcmmetricscollector.DCMCollector;
import com.amazon.artnative.metrics.ARTNativeMetrics;
import com.amazon.artnative.metrics.Event;
import com.amazon.client.metrics.thirdparty.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.thirdparty.configuration.MetricsConfigurationException;
import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.Metric;
import com.amazon.muse.logging.MuseLog;
import com.amazon.muse.metrics.MetricNS;
import com.amazon.muse.metrics.MetricResult;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.NonNull;

/**
 * Singleton for handling ARTNative Metrics.
 */
public class ArtNativeMetricsSingleton {
    private static volatile ArtNativeMetricsSingleton sMetricsUtil;
    private static MuseLog logger =  Logger.getLogger(ArtNativeMetricsSingleton.class);
    /**
     * A new random UUID is made each time the class loads, so the device id differs across process
     * restarts.
     */
    private static final String DEVICE_ID = UUID.randomUUID().toString();
    private ARTNativeMetrics mARTNativeMetrics;
    private DefaultMetricsConfig metricConfig;
    /**
     * Nothing in this class sets it to true; the same value goes to both DefaultMetricsConfig and
     * DCMCollector.
     */
    private boolean isDebug = false;

    private ArtNativeMetricsSingleton(Context context) {
        mARTNativeMetrics = new ARTNativeMetrics();
        metricConfig = new DefaultMetricsConfig(isDebug);
        // Setup runs on its own thread so that neither the constructor nor getInstance blocks on
        // creating the collector.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() -> {
            try {
                DCMCollector dcmCollector = new DCMCollector(context, isDebug, "YOUR_DEVICE_TYPE_ID", DEVICE_ID);
                dcmCollector.setOAuthHelper(new MAPOauthHelper(context));

                // The static factory gets the same device type and DEVICE_ID that were given to
                // the collector above.
                AndroidMetricsFactoryImpl.setMetricsConfiguration(metricConfig.getMetricsConfiguration());
                AndroidMetricsFactoryImpl.setDeviceType(context, "YOUR_DEVICE_TYPE_ID");
                AndroidMetricsFactoryImpl.setDeviceId(context, DEVICE_ID);

                // These steps run only if everything above succeeded; if an earlier step throws,
                // no collector is registered or made the default.
                mARTNativeMetrics.registerCollector(dcmCollector);
                mARTNativeMetrics.setDefaultMetricsCollector(dcmCollector);
            } catch (MetricsConfigurationException exception) {
                logger.e("error in configuring metrics", new Metric(MetricNS.STARTUP, MetricResult.ERROR, "GettingData.PmetMetricConfig", exception));
            } catch (NullPointerException ex) {
                logger.e("error in configuring DCM Collector / Metrics", new Metric(MetricNS.STARTUP, MetricResult.ERROR, "GettingData.PlatformData", ex));
            }
        });
        // shutdown lets the submitted task finish and then releases the thread; it does not wait
        // for the task.
        executor.shutdown();
    }

    /**
     * Gets the object that will be used to record metrics and ultimately send to pmet.
     * @return ARTNative Metrics Object
     */
    public ARTNativeMetrics getARTNativeMetrics() {
        return mARTNativeMetrics;
    }

    /**
     * Gets the ArtNative Metrics instance.
     *
     * @return ARTNative Metrics Object
     */
    public static ArtNativeMetricsSingleton getInstance(@NonNull Context applicationContext) {
        // The outer check avoids locking once the instance exists, and the inner check stops two
        // threads that both saw null from each building one. Later calls return the first instance
        // whatever context they pass.
        if (sMetricsUtil == null) {
            synchronized (ArtNativeMetricsSingleton.class) {
                if (sMetricsUtil == null) {
                    sMetricsUtil = new ArtNativeMetricsSingleton(applicationContext);
                }
            }
        }
        return sMetricsUtil;
    }

    /**
     * Records an event, should only cover operational and time events.
     * @param  event to be recorded
     */
    public void recordEvent(@NonNull Event event) {
        // This may run before the background setup has registered a collector.
        mARTNativeMetrics.recordEvent(event);
    }
}
