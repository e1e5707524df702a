// Stand-in for Firebase Auth's FirebaseUser: one in-memory user with the provider identities it owns.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    private String displayName;
    private String email;
    final Map<String, String> providers = new HashMap<>(); // provider id -> account email

    FirebaseUser(FirebaseAuth auth) {
        this.auth = auth;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Always null here, even for a linked account.
     */
    public Uri getPhotoUrl() {
        return null;
    }

    /** Anonymous until an account is linked; name and email then come from the account. */
    public boolean isAnonymous() {
        return email == null;
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return auth.link(this, credential);
    }

    public Task<AuthResult> unlink(String provider) {
        return auth.unlink(this, provider);
    }

    void attach(String provider, String accountEmail) {
        providers.put(provider, accountEmail);
        if (email == null) {
            email = accountEmail;
            displayName = accountEmail.substring(0, accountEmail.indexOf('@') < 0 ? accountEmail.length() : accountEmail.indexOf('@'));
        }
    }
}
