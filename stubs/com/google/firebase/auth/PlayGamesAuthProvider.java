// Stand-in for Firebase Auth's PlayGamesAuthProvider: turns a server auth code ("authcode:" + email) into a credential.
package com.google.firebase.auth;

public class PlayGamesAuthProvider {
    public static final String PROVIDER_ID = "playgames.google.com";

    public static AuthCredential getCredential(String serverAuthCode) {
        return new AuthCredential(PROVIDER_ID, serverAuthCode);
    }
}
