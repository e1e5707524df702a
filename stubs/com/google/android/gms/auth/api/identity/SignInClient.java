// Stand-in for Google Play services' SignInClient: PendingIntents for the host's sign-in screen, and the credential read from its result.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SignInClient {
    private static final int SIGN_IN_CANCELLED = 12501;

    private final Context context;

    SignInClient(Context context) {
        this.context = context;
    }

    public Task<PendingIntent> getSignInIntent(GetSignInIntentRequest request) {
        return Tasks.forResult(screen());
    }

    public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
        // Always succeeds; in Play services this task fails when no saved account matches the
        // request.
        return Tasks.forResult(new BeginSignInResult(screen()));
    }

    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        String email = GoogleSignIn.pickedEmail(data);
        if (email == null) {
            throw new ApiException(new Status(SIGN_IN_CANCELLED));
        }
        GoogleSignIn.rememberAccount(email);
        return new SignInCredential(email);
    }

    private PendingIntent screen() {
        return PendingIntent.getActivity(context, 0, GoogleSignIn.signInScreenIntent(), PendingIntent.FLAG_IMMUTABLE);
    }
}
