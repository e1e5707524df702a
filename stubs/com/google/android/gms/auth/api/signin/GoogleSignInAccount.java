// Stand-in for Google Play services' GoogleSignInAccount: an account named by its email; the server auth code is "authcode:" + email when requested.
package com.google.android.gms.auth.api.signin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInAccount {
    private final String email;
    private final String serverAuthCode;

    GoogleSignInAccount(String email, boolean withServerAuthCode) {
        this.email = email;
        this.serverAuthCode = withServerAuthCode ? "authcode:" + email : null;
    }

    /**
     * Made from the email in this stub, not Google's own id.
     */
    public String getId() {
        return "g" + UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
