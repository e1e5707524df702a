package com.cocos.game;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/** JSON text from the scripts as plain maps and lists. */
public class Utils {
    /** The object's values, nested objects and arrays as maps and lists; null when not an object. */
    public static HashMap<String, Object> toMap(String json) {
        // Both failures return null, so callers must check for it.
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /** The array's values; empty when the text is not an array. */
    public static List<Object> toList(String json) {
        try {
            return toList(new JSONArray(json));
        } catch (JSONException | NullPointerException e) {
            // Unlike toMap, failure gives an empty list, so bad text looks like [].
            return new ArrayList<>();
        }
    }

    private static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toValue(array.get(i)));
        }
        return list;
    }

    /**
     * Recursion follows the nesting: {"a":[{"b":1}]} gives a map whose a is a list holding a map.
     */
    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) return toList((JSONArray) value);
        // JSONObject.NULL becomes plain null, so {"a":null} maps a to null.
        return value == JSONObject.NULL ? null : value;
    }
}
