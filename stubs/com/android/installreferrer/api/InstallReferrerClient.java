// Stand-in for the Install Referrer library's InstallReferrerClient: this device did not install
// from a store, so setup answers FEATURE_NOT_SUPPORTED unless a test's own call set the details.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

public class InstallReferrerClient {
    private static ReferrerDetails referrerDetails;

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test-only: the referrer details that the store reports; null, as shipped, for none. */
    public static void setReferrerDetailsForTest(ReferrerDetails details) {
        referrerDetails = details;
    }

    public static class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    /**
     * Answers at once on the calling thread; the library binds a service first.
     */
    public void startConnection(InstallReferrerStateListener listener) {
        listener.onInstallReferrerSetupFinished(referrerDetails != null
                ? InstallReferrerResponse.OK : InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        return referrerDetails;
    }
}
