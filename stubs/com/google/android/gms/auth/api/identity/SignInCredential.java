// Stand-in for Google Play services' SignInCredential: the picked account; its ID token is "idtoken:" + email.
package com.google.android.gms.auth.api.identity;

public final class SignInCredential {
    private final String email;

    SignInCredential(String email) {
        this.email = email;
    }

    public String getGoogleIdToken() {
        return "idtoken:" + email;
    }
}
