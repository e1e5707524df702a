// Stand-in for Google Play Games' GamesClient: keeps the view that Play Games popups attach to.
package com.google.android.gms.games;

import android.content.Context;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {
    private final Context context;
    private final GoogleSignInAccount account;
    private View viewForPopups;

    GamesClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    public Task<Void> setViewForPopups(View view) {
        this.viewForPopups = view;
        return Tasks.forResult(null);
    }
}
