package com.amazon.muse.utils;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utils to convert ReadableMap, ReadableArray items to JSONObject, JSONArrays
 */
public final class JsonUtils {

    /**
     * It will convert ReadableMap to JSONObject.
     * @param data Items to map
     * @return Converted JSONObject from ReadableMap
     * @throws JSONException in case ReadableMap data contains invalid type.
     */
    public static JSONObject toJSONObject(ReadableMap data) throws JSONException {
        // Nested maps and arrays are converted by recursion, so depth is limited only by the
        // input.
        JSONObject object = new JSONObject();

        ReadableMapKeySetIterator it = data.keySetIterator();

        while (it.hasNextKey()) {
            String key = it.nextKey();
            ReadableType type = data.getType(key);

            switch (type) {
                case Boolean:
                    object.put(key, data.getBoolean(key));
                    break;
                case Number:
                    // Every number becomes a double, so 3 is written as 3.0. Integers above 2^53
                    // lose precision.
                    object.put(key, data.getDouble(key));
                    break;
                case String:
                    object.put(key, data.getString(key));
                    break;
                case Map:
                    object.put(key, JsonUtils.toJSONObject(data.getMap(key)));
                    break;
                case Array:
                    object.put(key, JsonUtils.toJSONArray(data.getArray(key)));
                    break;
                case Null:
                    // org.json drops a key that is put with a null value, so null-valued keys do
                    // not appear in the resulting object.
                    object.put(key, null);
                    break;
                default:
                    // Any type not listed aborts the whole conversion, and no partial object is
                    // returned.
                    throw new JSONException("Invalid data type!");
            }
        }

        return object;
    }

    /**
     * It will convert ReadableArray to JSONArray.
     * @param data Items to map
     * @return Converted JSONArray from ReadableArray
     * @throws JSONException in case ReadableArray data contains invalid type.
     */
    public static JSONArray toJSONArray(ReadableArray data) throws JSONException {
        JSONArray arr = new JSONArray();

        // An empty array yields an empty JSONArray.
        for (int i = 0; i < data.size(); i++) {
            ReadableType type = data.getType(i);

            switch (type) {
                case Boolean:
                    arr.put(i, data.getBoolean(i));
                    break;
                case Number:
                    arr.put(i, data.getDouble(i));
                    break;
                case String:
                    arr.put(i, data.getString(i));
                    break;
                case Map:
                    arr.put(i, JsonUtils.toJSONObject(data.getMap(i)));
                    break;
                case Array:
                    arr.put(i, JsonUtils.toJSONArray(data.getArray(i)));
                    break;
                case Null:
                    // The null is stored at its index, so later elements keep their positions.
                    arr.put(i, null);
                    break;
                default:
                    throw new JSONException("Invalid data type!");
            }
        }

        return arr;
    }
}
