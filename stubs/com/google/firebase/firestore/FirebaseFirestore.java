// Stand-in for Firestore's FirebaseFirestore: an in-memory store of documents (path -> fields) with set/merge/update/delete/get.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private final Map<String, Map<String, Object>> documents = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        if (collectionPath == null || collectionPath.isEmpty()) {
            throw new IllegalArgumentException("A collection path must be a non-empty string.");
        }
        if (segments(collectionPath) % 2 != 1) {
            throw new IllegalArgumentException("'" + collectionPath + "' is not a collection path: it needs an odd number of segments.");
        }
        return new CollectionReference(this, collectionPath);
    }

    synchronized Task<Void> set(String path, Map<String, Object> data, boolean merge) {
        if (data == null) {
            return Tasks.forException(new IllegalArgumentException("No data was given to write to " + path + "."));
        }
        try {
            Map<String, Object> fields;
            if (merge) {
                Map<String, Object> old = documents.get(path);
                fields = old == null ? new HashMap<>() : copyMap(old);
                mergeInto(fields, data);
            } else {
                fields = copyMap(data);
            }
            documents.put(path, fields);
            return Tasks.forResult(null);
        } catch (IllegalArgumentException e) {
            return Tasks.forException(e);
        }
    }

    // Keys are field paths ("a.b" reaches into nested maps); FieldValue.delete() removes the field.
    synchronized Task<Void> update(String path, Map<String, Object> data) {
        Map<String, Object> old = documents.get(path);
        if (old == null) {
            return Tasks.forException(new IllegalStateException("NOT_FOUND: No document to update: " + path));
        }
        if (data == null) {
            return Tasks.forException(new IllegalArgumentException("No data was given to update " + path + "."));
        }
        try {
            Map<String, Object> fields = copyMap(old);
            for (Map.Entry<String, Object> e : data.entrySet()) {
                String[] names = fieldPath(e.getKey());
                Map<String, Object> parent = fields;
                for (int i = 0; i < names.length - 1; i++) {
                    Object child = parent.get(names[i]);
                    if (!(child instanceof Map)) {
                        if (e.getValue() == FieldValue.delete()) {
                            parent = null;
                            break;
                        }
                        child = new HashMap<String, Object>();
                        parent.put(names[i], child);
                    }
                    parent = asFields(child);
                }
                String last = names[names.length - 1];
                if (e.getValue() == FieldValue.delete()) {
                    if (parent != null) {
                        parent.remove(last);
                    }
                } else {
                    parent.put(last, copyValue(e.getValue()));
                }
            }
            documents.put(path, fields);
            return Tasks.forResult(null);
        } catch (IllegalArgumentException e) {
            return Tasks.forException(e);
        }
    }

    synchronized Task<Void> delete(String path) {
        documents.remove(path);
        return Tasks.forResult(null);
    }

    synchronized Task<DocumentSnapshot> get(String path) {
        Map<String, Object> fields = documents.get(path);
        return Tasks.forResult(new DocumentSnapshot(fields == null ? null : copyMap(fields)));
    }

    static int segments(String path) {
        String[] parts = path.split("/", -1);
        for (String part : parts) {
            if (part.isEmpty()) {
                throw new IllegalArgumentException("'" + path + "' has an empty path segment.");
            }
        }
        return parts.length;
    }

    private static String[] fieldPath(String key) {
        String[] names = key == null ? new String[]{""} : key.split("\\.", -1);
        for (String name : names) {
            if (name.isEmpty()) {
                throw new IllegalArgumentException("'" + key + "' is not a valid field path.");
            }
        }
        return names;
    }

    private static void mergeInto(Map<String, Object> fields, Map<?, ?> data) {
        for (Map.Entry<?, ?> e : data.entrySet()) {
            String name = fieldName(e.getKey());
            Object value = e.getValue();
            if (value == FieldValue.delete()) {
                fields.remove(name);
            } else if (value instanceof Map) {
                Object old = fields.get(name);
                Map<String, Object> nested = old instanceof Map ? asFields(old) : new HashMap<>();
                mergeInto(nested, (Map<?, ?>) value);
                fields.put(name, nested);
            } else {
                fields.put(name, copyValue(value));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asFields(Object map) {
        return (Map<String, Object>) map;
    }

    // Deep copy of stored data; whole numbers are kept as Long and decimals as Double, as Firestore stores them.
    static Map<String, Object> copyMap(Map<?, ?> map) {
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            copy.put(fieldName(e.getKey()), copyValue(e.getValue()));
        }
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map) {
            return copyMap((Map<?, ?>) value);
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<?>) value) {
                copy.add(copyValue(item));
            }
            return copy;
        }
        if (value == FieldValue.delete()) {
            throw new IllegalArgumentException("FieldValue.delete() can only be used at the top level of update() or in set() with SetOptions.merge().");
        }
        throw new IllegalArgumentException("Unsupported field value of type " + value.getClass().getName() + ".");
    }

    private static String fieldName(Object key) {
        if (!(key instanceof String) || ((String) key).isEmpty()) {
            throw new IllegalArgumentException("Field names must be non-empty strings, not " + key + ".");
        }
        return (String) key;
    }
}
