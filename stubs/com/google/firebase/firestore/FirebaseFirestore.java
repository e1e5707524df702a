// Stand-in for Firestore's FirebaseFirestore: an in-memory store, collection -> document -> fields.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    /**
     * In-memory only in this stub, while Firestore persists on its server.
     */
    final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collections.computeIfAbsent(collectionPath, name -> new HashMap<>()), collectionPath);
    }
}
