// Stand-in for React Native's WritableNativeMap (com.facebook.react.bridge): a plain Java map in
// place of the native one. Numbers are kept as doubles, as the JS side has them.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Reading a value as the wrong kind fails here with the ClassCastException of a cast, where React
 * Native throws its UnexpectedNativeTypeException.
 */
public class WritableNativeMap implements WritableMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public ReadableType getType(String name) {
        return ReadableType.of(get(name));
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) get(name);
    }

    @Override
    public double getDouble(String name) {
        return ((Number) get(name)).doubleValue();
    }

    @Override
    public int getInt(String name) {
        return ((Number) get(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) get(name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) get(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) get(name);
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = values.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    /**
     * Nested maps and arrays come back as HashMaps and ArrayLists.
     */
    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            result.put(entry.getKey(), toJava(entry.getValue()));
        }
        return result;
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, (double) value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    void put(String key, Object bridgeValue) {
        values.put(key, bridgeValue);
    }

    /**
     * A key that is absent throws NoSuchElementException in this stub; React Native throws its own
     * NoSuchKeyException.
     */
    private Object get(String name) {
        if (!values.containsKey(name)) {
            throw new NoSuchElementException("No such key: " + name);
        }
        return values.get(name);
    }

    static Object toJava(Object bridgeValue) {
        if (bridgeValue instanceof ReadableMap) {
            return ((ReadableMap) bridgeValue).toHashMap();
        } else if (bridgeValue instanceof WritableNativeArray) {
            return ((WritableNativeArray) bridgeValue).toArrayList();
        }
        return bridgeValue;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
