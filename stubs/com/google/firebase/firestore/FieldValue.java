// Stand-in for Firestore's FieldValue: the delete() marker that removes a field when written.
package com.google.firebase.firestore;

public class FieldValue {
    private static final FieldValue delete = new FieldValue();

    public static FieldValue delete() {
        return delete;
    }
}
