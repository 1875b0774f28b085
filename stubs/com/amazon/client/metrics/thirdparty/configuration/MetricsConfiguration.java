/*
 * Stand-in for Amazon's device metrics client (not served by any registry): it keeps every event
 * recorded through it where a caller can read it, and logs it. Nothing is sent anywhere.
 */
package com.amazon.client.metrics.thirdparty.configuration;

import lombok.Value;

/** Which metrics domain events are meant for, e.g. a sandbox or the production one. */
@Value
public class MetricsConfiguration {
    String domain;
}
