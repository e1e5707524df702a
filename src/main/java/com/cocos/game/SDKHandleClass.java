/*
 * Turns a script call's JSON object text into a map of its top-level keys, with nested objects and
 * arrays left as org.json values.
 */
package com.cocos.game;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Parameters of a script call, with the values as org.json gives them. */
public class SDKHandleClass {
    public static Map<String, Object> getAttachParamDic(String json) {
        Map<String, Object> map = new HashMap<>();
        try {
            // If parsing fails, control jumps to the empty catch, so the caller gets an empty map
            // instead of an exception.
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
        } catch (JSONException e) {
        }
        return map;
    }
}
