// Stand-in for React Native's WritableNativeArray (com.facebook.react.bridge): a plain Java list in
// place of the native one. Numbers are kept as doubles, as the JS side has them.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
    private final List<Object> values = new ArrayList<>();

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public ReadableType getType(int index) {
        return ReadableType.of(values.get(index));
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) values.get(index);
    }

    @Override
    public double getDouble(int index) {
        return ((Number) values.get(index)).doubleValue();
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) values.get(index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return (ReadableArray) values.get(index);
    }

    /**
     * Keeps the same map object, so later puts on it still show in this array; React Native's
     * consumes the pushed map, which must not be used afterwards.
     */
    @Override
    public void pushMap(WritableMap map) {
        values.add(map);
    }

    void add(Object bridgeValue) {
        values.add(bridgeValue);
    }

    ArrayList<Object> toArrayList() {
        ArrayList<Object> result = new ArrayList<>();
        for (Object value : values) {
            result.add(WritableNativeMap.toJava(value));
        }
        return result;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
