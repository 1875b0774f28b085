/*
 * Stand-in for Amazon's device metrics client (not served by any registry): it keeps every event
 * recorded through it where a caller can read it, and logs it. Nothing is sent anywhere.
 */
package com.amazon.client.metrics.thirdparty.clickstream;

import java.util.Map;

import lombok.Getter;

/** An order action of a clickstream event and its order data. */
@Getter
public class ECommerceInfo {

    private final String pageAction;
    private final Map<String, String> orderData;
    private Boolean primeEligibleItem;
    private Boolean glanceView;

    public ECommerceInfo(String pageAction, Map<String, String> orderData) {
        this.pageAction = pageAction;
        this.orderData = orderData;
    }

    public void isPrimeEligibleItem(Boolean primeEligibleItem) {
        this.primeEligibleItem = primeEligibleItem;
    }

    public void isGlanceView(Boolean glanceView) {
        this.glanceView = glanceView;
    }
}
