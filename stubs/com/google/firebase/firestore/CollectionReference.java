// Stand-in for Firestore's CollectionReference: one in-memory collection's documents by id.
package com.google.firebase.firestore;

import java.util.Map;

public class CollectionReference {
    private final Map<String, Map<String, Object>> documents;
    private final String path;

    CollectionReference(Map<String, Map<String, Object>> documents, String path) {
        this.documents = documents;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        // Slashes stay in a flat id in this stub, unlike Firestore.
        return new DocumentReference(documents, documentPath, path + "/" + documentPath);
    }
}
