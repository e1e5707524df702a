// Stand-in for Cloud Functions' FirebaseFunctions: the game's functions are its server and are not
// rebuilt here; each callable answers with the data it was sent.
package com.google.firebase.functions;

public class FirebaseFunctions {
    private static final FirebaseFunctions instance = new FirebaseFunctions();

    public static FirebaseFunctions getInstance() {
        return instance;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        // The name is ignored.
        return new HttpsCallableReference();
    }
}
