/*
 * Turns one metrics Event into the clickstream pieces that DCMCollector attaches to a clickstream
 * metric event: a usage record, optional impression data and optional e-commerce data, plus the
 * user agent, customer ID and session ID strings. The constructor caches the event's data and
 * metrics maps, and the getters read from them using the names of ClickStreamData constants or the
 * "ARTImpressionMetadata" and "ARTOrderData" key prefixes. Each builder returns null when its
 * mandatory fields are absent, and logs a warning when only some of them are present. No getter
 * changes this object's fields, so they can be called in any order.
 */
package com.amazon.artnative.dcmmetricscollector;

import android.text.TextUtils;
import android.util.Log;

import com.amazon.artnative.metrics.Event;
import com.amazon.client.metrics.thirdparty.clickstream.ECommerceInfo;
import com.amazon.client.metrics.thirdparty.clickstream.ImpressionTrackingData;
import com.amazon.client.metrics.thirdparty.clickstream.UsageInfo;
import com.amazon.client.metrics.thirdparty.clickstream.internal.ClickStreamData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ClickStreamEventParser is used to create and validate ARTNativeDCM ClickStream attributes from a Event object.
 */
class ClickStreamEventParser {

    /**
     * The source event is kept so that counters can be read through it on each call, while data
     * and metrics are cached in the two fields below.
     */
    private Event event;
    private Map<String, String> data;
    private Map<String, Object> metrics;

    /**
     * Expects a non-null event, since its data and metrics maps are fetched here once and reused
     * by every later data and metric lookup.
     */
    ClickStreamEventParser(Event event) {
        this.event = event;
        data = event.getData();
        metrics = this.event.getMetrics();
    }

    /**
     * Builds the UsageInfo needed for the required record() call for clickstream DCM.  Will return NULL if data is
     * invalid and/or missing.
     *
     * @return UsageInfo to be recorded into DCM, NULL if invalid or missing data.
     */
    UsageInfo getUsageInfo() {
        // Stays null unless all four mandatory strings are present, so the caller receives null
        // rather than a partly filled UsageInfo.
        UsageInfo usageInfo = null;
        String pageType = getDataValue(ClickStreamData.PAGE_TYPE.getName());
        String hitType = getDataValue(ClickStreamData.HIT_TYPE.getName());
        String teamName = getDataValue(ClickStreamData.TEAM_NAME.getName());
        String siteVariant = getDataValue(ClickStreamData.SITE_VARIANT.getName());
        // TextUtils.isEmpty treats null and "" alike, so a key mapped to an empty string fails
        // this check just as an absent key does.
        if (!TextUtils.isEmpty(pageType) && !TextUtils.isEmpty(hitType) && !TextUtils.isEmpty(teamName) && !TextUtils.isEmpty(siteVariant)) {
            usageInfo = new UsageInfo(pageType, hitType, teamName, siteVariant);
            // Optional fields are passed through unchecked, so an absent key reaches its setter as
            // null.
            usageInfo.setPageAction(getDataValue(ClickStreamData.PAGE_ACTION.getName()));
            usageInfo.setSubPageType(getDataValue(ClickStreamData.SUB_PAGE_TYPE.getName()));
            usageInfo.setPageTypeID(getDataValue(ClickStreamData.PAGE_TYPE_ID.getName()));
            usageInfo.setTabID(getDataValue(ClickStreamData.TAB_ID.getName()));
            usageInfo.setPageAssemblyType(getDataValue(ClickStreamData.PAGE_ASSEMBLY_TYPE.getName()));

            // Set only when getBooleanMetric finds a non-null value; otherwise the UsageInfo keeps
            // whatever it holds by default.
            Boolean isPrimeCustomer = getBooleanMetric(ClickStreamData.IS_PRIME_CUSTOMER.getName());
            if (isPrimeCustomer != null) {
                usageInfo.setIsPrimeCustomer(isPrimeCustomer);
            }

            Boolean isCustomerHit = getBooleanMetric(ClickStreamData.IS_CUSTOMER_HIT.getName());
            if (isCustomerHit != null) {
                usageInfo.setIsCustomerHit(isCustomerHit);
            }

            // ASIN data needs both the grouping ASIN string and the product GL ID counter;
            // longValue truncates the counter toward zero, so 14.0 becomes 14 and 14.9 also
            // becomes 14.
            String groupingAsin = getDataValue(ClickStreamData.GROUPING_ASIN.getName());
            Double productGLID = getCounterValue(ClickStreamData.PRODUCT_GLID.getName());
            if (groupingAsin != null && productGLID != null) {
                usageInfo.setASINData(groupingAsin, productGLID.longValue());
            } else if (groupingAsin != null || productGLID != null) {
                Log.w("ARTNativeDCMCollector", "Grouping ASIN and Product GLID must not be null or empty");
            }
        } else {
            // Warns only when at least one mandatory value was supplied, so an event with no usage
            // fields at all returns null without logging.
            if (!TextUtils.isEmpty(pageType) || !TextUtils.isEmpty(hitType) || !TextUtils.isEmpty(teamName) || !TextUtils.isEmpty(siteVariant)) {
                Log.w("ARTNativeDCMCollector", "Mandatory values for usage info missing so unable to record.");
            }
        }
        return usageInfo;
    }

    /**
     * Returns null when the key is absent or mapped to null; a present value must be a Boolean for
     * the cast to succeed.
     */
    private Boolean getBooleanMetric(String name) {
        if (metrics.containsKey(name)) {
            return (Boolean)metrics.get(name);
        }
        return null;
    }

    /**
     * Read from the event's counters map on each call rather than from a cached field.
     */
    private Double getCounterValue(String name) {
        return event.getCounters().get(name);
    }

    private String getDataValue(String name) {
        return data.get(name);
    }

    /**
     * Builds the ImpressionTrackingData needed for the optional record() call for clickstream DCM. Will return NULL if
     * data is invalid and/or missing.
     *
     * @return ImpressionTrackingData to be recorded into DCM, NULL if invalid or missing data.
     */
    public ImpressionTrackingData getImpressionTrackingData() {
        // Built unconditionally; whether it is returned depends on the getDataPoints check at the
        // end.
        ImpressionTrackingData impressionTrackingData = new ImpressionTrackingData();
        impressionTrackingData.setImpressionType(getDataValue(ClickStreamData.IMPRESSION_TYPE.getName()));
        impressionTrackingData.setImpressionProgramGroup(getDataValue(ClickStreamData.IMPRESSION_PROGRAM_GROUP.getName()));
        // Gathers each data key that starts with the prefix, minus the prefix, so
        // "ARTImpressionMetadataslot" becomes "slot"; the map is set only when at least one such
        // key exists.
        Map<String, String> impressionMetadata = getMap("ARTImpressionMetadata");
        if (!impressionMetadata.keySet().isEmpty()) {
            impressionTrackingData.setImpressionMetadata(impressionMetadata);
        }
        // Null when the impression data key is absent; otherwise the value split into a list, as
        // getList describes.
        impressionTrackingData.setImpresionData(getList(ClickStreamData.IMPRESSION_DATA.getName()));
        // Returns the object only if getDataPoints reports at least one entry, otherwise null, so
        // an event without impression fields yields no impression data.
        if (impressionTrackingData.getDataPoints().size() != 0) {
            return impressionTrackingData;
        }
        return null;
    }

    private List<String> getList(String key) {
        if (data.containsKey(key)) {
            // Split on "##", so "a##b" gives ["a", "b"]; split drops trailing empty strings, so
            // "a##" gives ["a"] and "" gives [""]; Arrays.asList returns a fixed-size list.
            return Arrays.asList(data.get(key).split("##"));
        }
        return null;
    }

    /**
     * Builds the ECommerceInfo needed for the optional record() call for clickstream DCM. Will return NULL if
     * data is invalid and/or missing.
     *
     * @return ECommerceInfo to be recorded into DCM, NULL if invalid or missing data.
     */
    public ECommerceInfo getECommerceInfo() {
        ECommerceInfo eCommerceInfo = null;
        // getUsageInfo reads this key as optional, but here it is mandatory together with the
        // order data.
        String pageAction = getDataValue(ClickStreamData.PAGE_ACTION.getName());
        // Order data is every key prefixed "ARTOrderData" with the prefix stripped, so
        // "ARTOrderDataqty" becomes "qty".
        Map<String, String> orderData = getMap("ARTOrderData");
        if (!TextUtils.isEmpty(pageAction) && !orderData.isEmpty()) {
            eCommerceInfo = new ECommerceInfo(pageAction, orderData);

            Boolean isPrimeEligibleItem = getBooleanMetric(ClickStreamData.IS_PRIME_ELIGIBLE_ITEM.getName());
            if (isPrimeEligibleItem != null) {
                eCommerceInfo.isPrimeEligibleItem(isPrimeEligibleItem);
            }

            Boolean isGlanceView = getBooleanMetric(ClickStreamData.IS_GLANCE_VIEW.getName());
            if (isGlanceView != null) {
                eCommerceInfo.isGlanceView(isGlanceView);
            }
        } else {
            // Warns only on partial input; with no page action and no order keys, it returns null
            // silently.
            if (!TextUtils.isEmpty(pageAction) || !orderData.isEmpty()) {
                Log.w("ARTNativeDCMCollector", "Mandatory values for ECommerce Info missing so unable to record.");
            }
        }
        return eCommerceInfo;
    }

    /**
     * Returns a new map, which is empty when no key matches; replaceFirst reads the prefix as a
     * regex, and both prefixes used here are plain letters, so the leading prefix is removed
     * literally.
     */
    private Map<String, String> getMap(String prefix) {
        Map<String, String> map = new HashMap<>();
        Set<String> keys = data.keySet();
        for (String key : keys) {
            if (key.startsWith(prefix)) {
                map.put(key.replaceFirst(prefix, ""), data.get(key));
            }
        }
        return map;
    }

    public String getUserAgent() {
        return getDataValue(ClickStreamData.USER_AGENT.getName());
    }

    /**
     * DCMCollector uses this and getSessionId only when both are non-empty.
     */
    public String getCustomerId() {
        return getDataValue(ClickStreamData.NON_ANONYMOUS_CUSTOMER_ID.getName());
    }

    public String getSessionId() {
        return getDataValue(ClickStreamData.NON_ANONYMOUS_SESSION_ID.getName());
    }
}
