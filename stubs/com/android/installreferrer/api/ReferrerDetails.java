// Stand-in for the Install Referrer library's ReferrerDetails: the install referrer values, read from a Bundle.
package com.android.installreferrer.api;

import android.os.Bundle;

public class ReferrerDetails {
    public static final String KEY_INSTALL_REFERRER = "install_referrer";
    public static final String KEY_REFERRER_CLICK_TIMESTAMP = "referrer_click_timestamp_seconds";
    public static final String KEY_INSTALL_BEGIN_TIMESTAMP = "install_begin_timestamp_seconds";
    public static final String KEY_GOOGLE_PLAY_INSTANT = "google_play_instant";
    public static final String KEY_REFERRER_CLICK_TIMESTAMP_SERVER = "referrer_click_timestamp_server_seconds";
    public static final String KEY_INSTALL_BEGIN_TIMESTAMP_SERVER = "install_begin_timestamp_server_seconds";
    public static final String KEY_INSTALL_VERSION = "install_version";

    private final Bundle values;

    public ReferrerDetails(Bundle values) {
        this.values = values == null ? new Bundle() : new Bundle(values);
    }

    public String getInstallReferrer() {
        return values.getString(KEY_INSTALL_REFERRER);
    }

    public long getReferrerClickTimestampSeconds() {
        return values.getLong(KEY_REFERRER_CLICK_TIMESTAMP);
    }

    public long getInstallBeginTimestampSeconds() {
        return values.getLong(KEY_INSTALL_BEGIN_TIMESTAMP);
    }

    public boolean getGooglePlayInstantParam() {
        return values.getBoolean(KEY_GOOGLE_PLAY_INSTANT);
    }

    public long getReferrerClickTimestampServerSeconds() {
        return values.getLong(KEY_REFERRER_CLICK_TIMESTAMP_SERVER);
    }

    public long getInstallBeginTimestampServerSeconds() {
        return values.getLong(KEY_INSTALL_BEGIN_TIMESTAMP_SERVER);
    }

    public String getInstallVersion() {
        return values.getString(KEY_INSTALL_VERSION);
    }
}
