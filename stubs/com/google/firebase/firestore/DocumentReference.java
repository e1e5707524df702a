// Stand-in for Firestore's DocumentReference: reads and writes one in-memory document's fields.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final Map<String, Map<String, Object>> documents;
    private final String id;
    private final String path;

    DocumentReference(Map<String, Map<String, Object>> documents, String id, String path) {
        this.documents = documents;
        this.id = id;
        this.path = path;
    }

    /** Replaces the document. */
    public Task<Void> set(Map<String, Object> data) {
        // In this stub a FieldValue.delete() just removes the field, while Firestore rejects it in
        // a set without merge.
        documents.put(id, write(new HashMap<>(), data, false));
        return Tasks.forResult(null);
    }

    /** Merges into the document, nested maps included. */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        documents.put(id, write(new HashMap<>(documents.getOrDefault(id, new HashMap<>())), data, true));
        return Tasks.forResult(null);
    }

    public Task<Void> update(Map<String, Object> data) {
        if (!documents.containsKey(id)) {
            return Tasks.forException(new Exception("NOT_FOUND: No document to update: " + path));
        }
        // In this stub a dotted key is kept as one literal field name, while Firestore reads it as
        // a path to a nested field.
        documents.put(id, write(new HashMap<>(documents.get(id)), data, false));
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        documents.remove(id);
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        Map<String, Object> fields = documents.get(id);
        return Tasks.forResult(new DocumentSnapshot(fields == null ? null : new HashMap<>(fields)));
    }

    /** Writes data's fields into fields; FieldValue.delete() removes a field. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> write(Map<String, Object> fields, Map<String, Object> data, boolean deep) {
        for (Map.Entry<String, Object> field : data.entrySet()) {
            Object value = field.getValue();
            Object old = fields.get(field.getKey());
            if (value == FieldValue.delete()) {
                fields.remove(field.getKey());
            } else if (deep && value instanceof Map && old instanceof Map) {
                fields.put(field.getKey(), write(new HashMap<>((Map<String, Object>) old), (Map<String, Object>) value, true));
            } else {
                fields.put(field.getKey(), value);
            }
        }
        return fields;
    }
}
