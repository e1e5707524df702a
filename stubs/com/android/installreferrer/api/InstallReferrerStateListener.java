// Stand-in for the Install Referrer library's InstallReferrerStateListener: told how the referrer service setup ended.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
