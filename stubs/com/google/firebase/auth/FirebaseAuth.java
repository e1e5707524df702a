// Stand-in for Firebase Auth's FirebaseAuth: in-memory users by uid, provider identities and the current user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> owners = new HashMap<>(); // provider id + '\n' + email -> uid
    private FirebaseUser current;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return current;
    }

    public synchronized String getUid() {
        return current == null ? null : current.getUid();
    }

    public synchronized void signOut() {
        current = null;
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        current = newUser(true);
        return Tasks.forResult(new AuthResult(current));
    }

    // The user who owns the credential's identity, or a new one owning it; either becomes current.
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null) {
            return Tasks.forException(new IllegalArgumentException("No credential was given to sign in with."));
        }
        String email;
        try {
            email = credential.accountEmail();
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
        String key = key(credential.getProvider(), email);
        FirebaseUser user = users.get(owners.get(key));
        if (user == null) {
            user = newUser(false);
            owners.put(key, user.getUid());
            user.attach(credential.getProvider(), email);
        }
        current = user;
        return Tasks.forResult(new AuthResult(user));
    }

    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        if (credential == null) {
            return Tasks.forException(new IllegalArgumentException("No credential was given to link."));
        }
        String email;
        try {
            email = credential.accountEmail();
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
        String provider = credential.getProvider();
        String key = key(provider, email);
        String owner = owners.get(key);
        if (owner != null && !owner.equals(user.getUid())) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                    "This " + provider + " account is already linked to a different user."));
        }
        if (owner == null) {
            if (user.providers.containsKey(provider)) {
                return Tasks.forException(new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED",
                        "This user is already linked to another " + provider + " account."));
            }
            owners.put(key, user.getUid());
            user.attach(provider, email);
        }
        return Tasks.forResult(new AuthResult(user));
    }

    synchronized Task<AuthResult> unlink(FirebaseUser user, String provider) {
        String email = user.providers.get(provider);
        if (email == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_NO_SUCH_PROVIDER",
                    "This user is not linked to a " + provider + " account."));
        }
        user.providers.remove(provider);
        owners.remove(key(provider, email));
        return Tasks.forResult(new AuthResult(user));
    }

    private FirebaseUser newUser(boolean anonymous) {
        String uid;
        do {
            uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
        } while (users.containsKey(uid));
        FirebaseUser user = new FirebaseUser(this, uid, anonymous);
        users.put(uid, user);
        return user;
    }

    private static String key(String provider, String email) {
        return provider + '\n' + email;
    }
}
