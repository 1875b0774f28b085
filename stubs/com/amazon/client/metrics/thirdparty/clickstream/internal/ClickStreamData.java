/*
 * Stand-in for Amazon's device metrics client (not served by any registry): it keeps every event
 * recorded through it where a caller can read it, and logs it. Nothing is sent anywhere.
 */
package com.amazon.client.metrics.thirdparty.clickstream.internal;

/** The names of the clickstream values, as keys of an event's data and metrics. */
public enum ClickStreamData {
    PAGE_TYPE("pageType"),
    HIT_TYPE("hitType"),
    TEAM_NAME("teamName"),
    SITE_VARIANT("siteVariant"),
    PAGE_ACTION("pageAction"),
    SUB_PAGE_TYPE("subPageType"),
    PAGE_TYPE_ID("pageTypeId"),
    TAB_ID("tabId"),
    PAGE_ASSEMBLY_TYPE("pageAssemblyType"),
    IS_PRIME_CUSTOMER("isPrimeCustomer"),
    IS_CUSTOMER_HIT("isCustomerHit"),
    GROUPING_ASIN("groupingAsin"),
    PRODUCT_GLID("productGlid"),
    IMPRESSION_TYPE("impressionType"),
    IMPRESSION_PROGRAM_GROUP("impressionProgramGroup"),
    IMPRESSION_DATA("impressionData"),
    IS_PRIME_ELIGIBLE_ITEM("isPrimeEligibleItem"),
    IS_GLANCE_VIEW("isGlanceView"),
    USER_AGENT("userAgent"),
    NON_ANONYMOUS_CUSTOMER_ID("nonAnonymousCustomerId"),
    NON_ANONYMOUS_SESSION_ID("nonAnonymousSessionId");

    private final String name;

    ClickStreamData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
