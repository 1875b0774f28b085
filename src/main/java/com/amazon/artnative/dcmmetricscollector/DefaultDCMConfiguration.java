package com.amazon.artnative.dcmmetricscollector;

import com.amazon.client.metrics.thirdparty.configuration.MetricsConfiguration;

/**
 * The metrics configuration DCMCollector hands the metrics client: the sandbox domain for tests,
 * else production.
 */
class DefaultDCMConfiguration {

    private final boolean sandbox;

    DefaultDCMConfiguration(boolean sandbox) {
        this.sandbox = sandbox;
    }

    MetricsConfiguration getMetricsConfiguration() {
        return new MetricsConfiguration(sandbox ? "test" : "prod");
    }
}
