// Stand-in for Google Play services' GetSignInIntentRequest: a request for the ID-token sign-in
// screen; the host's screen picks the account, so the client id is not kept.
package com.google.android.gms.auth.api.identity;

public class GetSignInIntentRequest {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setServerClientId(String serverClientId) {
            return this;
        }

        public GetSignInIntentRequest build() {
            return new GetSignInIntentRequest();
        }
    }
}
