// Stand-in for Firestore's DocumentSnapshot: the fields a document had when it was read, or none when missing.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> fields;

    DocumentSnapshot(Map<String, Object> fields) {
        this.fields = fields;
    }

    // A fresh copy on each call; null when the document did not exist.
    public Map<String, Object> getData() {
        return fields == null ? null : FirebaseFirestore.copyMap(fields);
    }
}
