// Stand-in for Firebase Auth's FirebaseUser: one in-memory account with its linked provider identities.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    private String displayName;
    private String email;
    private boolean anonymous;
    final Map<String, String> providers = new HashMap<>(); // provider id -> account email

    FirebaseUser(FirebaseAuth auth, String uid, boolean anonymous) {
        this.auth = auth;
        this.uid = uid;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    public synchronized String getDisplayName() {
        return displayName;
    }

    public synchronized String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public synchronized boolean isAnonymous() {
        return anonymous;
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return auth.link(this, credential);
    }

    public Task<AuthResult> unlink(String provider) {
        return auth.unlink(this, provider);
    }

    // Called under the auth's lock when an identity is attached: no longer anonymous, name and email from the account.
    synchronized void attach(String provider, String accountEmail) {
        providers.put(provider, accountEmail);
        anonymous = false;
        if (displayName == null) {
            int at = accountEmail.indexOf('@');
            displayName = at < 0 ? accountEmail : accountEmail.substring(0, at);
        }
        if (email == null) {
            email = accountEmail;
        }
    }
}
