// Stand-in for Cloud Functions' HttpsCallableReference: calls a named callable, which answers with the data it was sent.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    // The game's functions are its server and are not rebuilt here: the answer is a copy of what was sent, as it
    // would come back through JSON.
    public Task<HttpsCallableResult> call(Object data) {
        if (name == null || name.isEmpty()) {
            return Tasks.forException(new FirebaseFunctionsException("NOT_FOUND: a callable needs a name",
                    FirebaseFunctionsException.Code.NOT_FOUND, null));
        }
        try {
            return Tasks.forResult(new HttpsCallableResult(copy(data)));
        } catch (IllegalArgumentException | JSONException e) {
            return Tasks.forException(new FirebaseFunctionsException("INVALID_ARGUMENT: " + e.getMessage(),
                    FirebaseFunctionsException.Code.INVALID_ARGUMENT, null));
        }
    }

    private static Object copy(Object value) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new IllegalArgumentException("map keys must be strings, not " + e.getKey());
                }
                map.put((String) e.getKey(), copy(e.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copy(item));
            }
            return list;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, copy(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(copy(array.get(i)));
            }
            return list;
        }
        throw new IllegalArgumentException("a " + value.getClass().getName() + " cannot be sent as JSON");
    }
}
