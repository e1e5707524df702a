// Stand-in for Firebase Auth's GoogleAuthProvider: turns a Google ID token ("idtoken:" + email) into a credential.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    // The access token is not used: the sign-in stand-ins only hand out ID tokens.
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID, "idtoken:", idToken);
    }
}
