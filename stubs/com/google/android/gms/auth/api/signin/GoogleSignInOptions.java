// Stand-in for Google Play services' GoogleSignInOptions: what a sign-in asks for (here: whether a server auth code).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    /**
     * Holds no scopes in this stub, while Play services' default options ask for the Games sign-in
     * scope.
     */
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(null);

    final String serverClientId;

    private GoogleSignInOptions(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    static boolean requestsServerAuthCode(GoogleSignInOptions options) {
        return options != null && options.serverClientId != null;
    }

    public static final class Builder {
        private String serverClientId;

        public Builder(GoogleSignInOptions base) {
            this.serverClientId = base.serverClientId;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId);
        }
    }
}
