// Stand-in for Firebase Auth's FirebaseAuth: in-memory users, the provider identities they own and
// the current user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    /**
     * Users live only in this process's memory in this stub, while Firebase Auth keeps them on its
     * server.
     */
    private final Map<String, FirebaseUser> owners = new HashMap<>(); // "provider email" -> user
    private FirebaseUser current;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return current;
    }

    public String getUid() {
        return current == null ? null : current.getUid();
    }

    public void signOut() {
        current = null;
    }

    public Task<AuthResult> signInAnonymously() {
        current = new FirebaseUser(this);
        return Tasks.forResult(new AuthResult(current));
    }

    /** Signs in as the user who owns the credential's identity, or as a new user who then owns it. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // No server checks the code or token in this stub; the text after its first colon is taken
        // as the account.
        String email = credential.accountEmail();
        if (email == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The credential has no code or token."));
        }
        FirebaseUser user = owners.get(credential.provider + " " + email);
        if (user == null) {
            user = new FirebaseUser(this);
            link(user, credential);
        }
        current = user;
        return Tasks.forResult(new AuthResult(user));
    }

    Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        String email = credential.accountEmail();
        if (email == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The credential has no code or token."));
        }
        FirebaseUser owner = owners.get(credential.provider + " " + email);
        if (owner != null && owner != user) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                    "This credential is already associated with a different user account."));
        }
        owners.put(credential.provider + " " + email, user);
        user.attach(credential.provider, email);
        return Tasks.forResult(new AuthResult(user));
    }

    Task<AuthResult> unlink(FirebaseUser user, String provider) {
        String email = user.providers.remove(provider);
        if (email == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_NO_SUCH_PROVIDER", "User was not linked to an account with the given provider."));
        }
        owners.remove(provider + " " + email);
        return Tasks.forResult(new AuthResult(user));
    }
}
