// Stand-in for React Native's Arguments (com.facebook.react.bridge): makes bridge maps and arrays.
// makeNativeMap/makeNativeArray turn plain Java values into what the JS side would hand over.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

/**
 * Values are converted recursively: any Number becomes a double, Bundles, Maps, Lists and arrays
 * become new bridge maps or arrays, null, strings, booleans and existing readable maps or arrays
 * pass unchanged, and any other type throws IllegalArgumentException.
 */
public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    public static WritableMap fromBundle(Bundle bundle) {
        WritableNativeMap map = new WritableNativeMap();
        for (String key : bundle.keySet()) {
            map.put(key, toBridge(bundle.get(key)));
        }
        return map;
    }

    public static WritableNativeMap makeNativeMap(Map<String, Object> values) {
        WritableNativeMap map = new WritableNativeMap();
        if (values != null) {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                map.put(entry.getKey(), toBridge(entry.getValue()));
            }
        }
        return map;
    }

    public static WritableNativeArray makeNativeArray(List<?> values) {
        WritableNativeArray array = new WritableNativeArray();
        if (values != null) {
            for (Object value : values) {
                array.add(toBridge(value));
            }
        }
        return array;
    }

    @SuppressWarnings("unchecked")
    private static Object toBridge(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof ReadableMap || value instanceof ReadableArray) {
            return value;
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof Bundle) {
            return fromBundle((Bundle) value);
        } else if (value instanceof Map) {
            return makeNativeMap((Map<String, Object>) value);
        } else if (value instanceof List) {
            return makeNativeArray((List<?>) value);
        } else if (value.getClass().isArray()) {
            WritableNativeArray array = new WritableNativeArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.add(toBridge(Array.get(value, i)));
            }
            return array;
        }
        throw new IllegalArgumentException("Could not convert " + value.getClass());
    }
}
