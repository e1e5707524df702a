// Stand-in for Google Play services' GoogleSignIn: hands out clients and holds the device's memory of the account last signed in.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;

public final class GoogleSignIn {
    // The sign-in screen is the host's; its result Intent carries the picked email in KEY_ACCOUNT_NAME.
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final int SIGN_IN_CANCELLED = 12501;

    /**
     * Kept in memory only, so a new process forgets it; Play services keeps the last sign-in
     * across restarts.
     */
    static volatile String rememberedEmail;
    static volatile GoogleSignInOptions screenOptions;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    // Below: not Play services API; shared with auth.api (Auth) and auth.api.identity.

    public static Intent signInScreenIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    // The email picked on a sign-in screen, or null when it was cancelled.
    public static String pickedEmail(Intent result) {
        String email = result == null ? null : result.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        return email == null || email.isEmpty() ? null : email;
    }

    public static void rememberAccount(String email) {
        rememberedEmail = email;
    }

    public static GoogleSignInResult resultFromScreen(Intent data) {
        String email = pickedEmail(data);
        if (email == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        rememberAccount(email);
        return new GoogleSignInResult(new GoogleSignInAccount(email, GoogleSignInOptions.requestsServerAuthCode(screenOptions)), new Status(0));
    }
}
