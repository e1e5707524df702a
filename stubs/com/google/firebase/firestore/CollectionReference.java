// Stand-in for Firestore's CollectionReference: a collection path that hands out document references.
package com.google.firebase.firestore;

public class CollectionReference {
    private final FirebaseFirestore db;
    private final String path;

    CollectionReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        if (documentPath == null || documentPath.isEmpty()) {
            throw new IllegalArgumentException("A document id must be a non-empty string.");
        }
        String full = path + "/" + documentPath;
        if (FirebaseFirestore.segments(full) % 2 != 0) {
            throw new IllegalArgumentException("'" + full + "' is not a document path: it needs an even number of segments.");
        }
        return new DocumentReference(db, full);
    }
}
