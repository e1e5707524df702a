// Stand-in for Google Play Games' Games entry point: hands out a GamesClient for a signed-in account.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Games {
    public static GamesClient getGamesClient(Context context, GoogleSignInAccount account) {
        // Ignores both arguments.
        return new GamesClient();
    }
}
