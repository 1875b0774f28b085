package com.amazon.muse.logging.metrics;

import com.amazon.client.metrics.thirdparty.configuration.MetricsConfiguration;

/**
 * The metrics configuration of the app: the test domain for debug builds, else production.
 */
public class DefaultMetricsConfig {

    private final boolean isDebug;

    public DefaultMetricsConfig(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public MetricsConfiguration getMetricsConfiguration() {
        return new MetricsConfiguration(isDebug ? "test" : "prod");
    }
}
