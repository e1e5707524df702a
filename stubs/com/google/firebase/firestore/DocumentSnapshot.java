// Stand-in for Firestore's DocumentSnapshot: a document's fields when it was read.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> fields;

    DocumentSnapshot(Map<String, Object> fields) {
        this.fields = fields;
    }

    /** Null when the document does not exist. */
    public Map<String, Object> getData() {
        return fields;
    }
}
