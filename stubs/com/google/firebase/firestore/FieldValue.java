// Stand-in for Firestore's FieldValue: only the delete() sentinel, which removes a field in update() or a merging set().
package com.google.firebase.firestore;

public final class FieldValue {
    private static final FieldValue DELETE = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue delete() {
        return DELETE;
    }

    @Override
    public String toString() {
        return "FieldValue.delete()";
    }
}
