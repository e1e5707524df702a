// Stand-in for Firestore's DocumentReference: reads and writes one in-memory document by its path.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public Task<Void> set(Map<String, Object> data) {
        return db.set(path, data, false);
    }

    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        return db.set(path, data, options != null);
    }

    public Task<Void> update(Map<String, Object> data) {
        return db.update(path, data);
    }

    public Task<Void> delete() {
        return db.delete(path);
    }

    public Task<DocumentSnapshot> get() {
        return db.get(path);
    }
}
