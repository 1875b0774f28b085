/*
 * Stand-in for Amazon's device metrics client (not served by any registry): it keeps every event
 * recorded through it where a caller can read it, and logs it. Nothing is sent anywhere.
 */
package com.amazon.client.metrics.thirdparty;

import com.amazon.client.metrics.thirdparty.clickstream.ECommerceInfo;
import com.amazon.client.metrics.thirdparty.clickstream.ImpressionTrackingData;
import com.amazon.client.metrics.thirdparty.clickstream.UsageInfo;

import lombok.Getter;
import lombok.Setter;

/** A metric event that describes a page view or action of the customer. */
@Getter
@Setter
public class ClickStreamMetricsEvent extends MetricEvent {

    private UsageInfo usageInfo;
    private ImpressionTrackingData impressionTrackingData;
    private ECommerceInfo eCommerceInfo;
    private String clickstreamUserAgent;

    public ClickStreamMetricsEvent(String source, String name) {
        super(source, name);
    }
}
