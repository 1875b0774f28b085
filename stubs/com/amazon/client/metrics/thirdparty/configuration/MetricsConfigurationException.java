/*
 * Stand-in for Amazon's device metrics client (not served by any registry): it keeps every event
 * recorded through it where a caller can read it, and logs it. Nothing is sent anywhere.
 */
package com.amazon.client.metrics.thirdparty.configuration;

public class MetricsConfigurationException extends Exception {
    public MetricsConfigurationException(String message) {
        super(message);
    }
}
