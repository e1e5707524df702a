// Stand-in for Google Play services' GoogleSignInClient: silent sign-in from the remembered account, the sign-in screen Intent, sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private static final int SIGN_IN_REQUIRED = 4;

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        GoogleSignIn.screenOptions = options; // the screen's result is read with this client's options
        return GoogleSignIn.signInScreenIntent();
    }

    /**
     * Completes at once here; Play services may finish later.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        String email = GoogleSignIn.rememberedEmail;
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(email, GoogleSignInOptions.requestsServerAuthCode(options)));
    }

    public Task<Void> signOut() {
        GoogleSignIn.rememberedEmail = null;
        return Tasks.forResult(null);
    }
}
