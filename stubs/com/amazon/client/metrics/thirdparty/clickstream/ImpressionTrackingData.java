/*
 * Stand-in for Amazon's device metrics client (not served by any registry): it keeps every event
 * recorded through it where a caller can read it, and logs it. Nothing is sent anywhere.
 */
package com.amazon.client.metrics.thirdparty.clickstream;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/** What was shown to the customer on a page. */
@Getter
@Setter
public class ImpressionTrackingData {

    private String impressionType;
    private String impressionProgramGroup;
    private Map<String, String> impressionMetadata;
    private List<String> impresionData;

    /** @return the values that are set, by name. */
    public Map<String, Object> getDataPoints() {
        Map<String, Object> points = new LinkedHashMap<>();
        putIfSet(points, "impressionType", impressionType);
        putIfSet(points, "impressionProgramGroup", impressionProgramGroup);
        putIfSet(points, "impressionMetadata", impressionMetadata);
        putIfSet(points, "impressionData", impresionData);
        return points;
    }

    private static void putIfSet(Map<String, Object> points, String name, Object value) {
        if (value != null) {
            points.put(name, value);
        }
    }
}
