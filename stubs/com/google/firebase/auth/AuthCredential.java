// Stand-in for Firebase Auth's AuthCredential: a provider id and the code or token that names the account.
package com.google.firebase.auth;

public class AuthCredential {
    private final String provider;
    private final String prefix;
    private final String secret;

    AuthCredential(String provider, String prefix, String secret) {
        this.provider = provider;
        this.prefix = prefix;
        this.secret = secret;
    }

    public String getProvider() {
        return provider;
    }

    // The account's email: the text after the first ':' of a code or token of the form prefix + email.
    String accountEmail() throws FirebaseAuthException {
        if (secret == null || secret.isEmpty()) {
            throw new FirebaseAuthException("ERROR_INVALID_CREDENTIAL",
                    "The " + provider + " credential has no code or token.");
        }
        String email = secret.substring(secret.indexOf(':') + 1);
        if (!secret.startsWith(prefix) || email.isEmpty()) {
            throw new FirebaseAuthException("ERROR_INVALID_CREDENTIAL",
                    "The " + provider + " credential is malformed or has expired.");
        }
        return email;
    }
}
