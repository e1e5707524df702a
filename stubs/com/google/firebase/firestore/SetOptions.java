// Stand-in for Firestore's SetOptions: merge() makes set() merge instead of replace.
package com.google.firebase.firestore;

public class SetOptions {
    public static SetOptions merge() {
        return new SetOptions();
    }
}
