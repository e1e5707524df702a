// Stand-in for Firebase Auth's AuthCredential: a provider id with the code or token that names the
// account, of the form "authcode:<email>" or "idtoken:<email>" (see the sign-in stand-ins).
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    private final String codeOrToken;

    AuthCredential(String provider, String codeOrToken) {
        this.provider = provider;
        this.codeOrToken = codeOrToken;
    }

    /** The account's email, null when there is no code or token. */
    String accountEmail() {
        return codeOrToken == null || codeOrToken.isEmpty() ? null : codeOrToken.substring(codeOrToken.indexOf(':') + 1);
    }
}
