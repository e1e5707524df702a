// Stand-in for the Install Referrer library's InstallReferrerClient: this device did not install from a store unless a test sets referrer details.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

public class InstallReferrerClient {
    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;

        private InstallReferrerResponse() {
        }
    }

    private static volatile ReferrerDetails referrerForTest;

    private ReferrerDetails connectedDetails;

    private InstallReferrerClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    // Test-only: the referrer details the store reports (null: not installed from a store).
    public static void setReferrerDetailsForTest(ReferrerDetails details) {
        referrerForTest = details;
    }

    public static final class Builder {
        private Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null");
            }
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public void startConnection(InstallReferrerStateListener listener) {
        connectedDetails = referrerForTest;
        listener.onInstallReferrerSetupFinished(connectedDetails != null
                ? InstallReferrerResponse.OK : InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (connectedDetails == null) {
            throw new IllegalStateException("Install referrer service is not connected");
        }
        return connectedDetails;
    }
}
