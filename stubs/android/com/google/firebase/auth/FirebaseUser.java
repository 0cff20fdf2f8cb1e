// Stand-in for Firebase Auth's FirebaseUser: a local account of FirebaseAuth (e-mail verification counts as done once the mail is "sent", as no mail can be sent here).
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String key;
    private String uid;
    private String email;
    private String displayName;
    private String photoUrl;
    private boolean emailVerified;

    FirebaseUser(String key, String uid, String email, String displayName, String photoUrl, boolean emailVerified) {
        this.key = key;
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.emailVerified = emailVerified;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        return refresh(FirebaseAuth.getInstance().updateProfile(key, request));
    }

    public Task<Void> sendEmailVerification() {
        return refresh(FirebaseAuth.getInstance().markVerified(key));
    }

    public Task<Void> reload() {
        return refresh(FirebaseAuth.getInstance().load(key));
    }

    public Task<Void> delete() {
        // Deletes at once with no recent sign-in needed, unlike Firebase, whose delete can fail
        // with FirebaseAuthRecentLoginRequiredException.
        if (!FirebaseAuth.getInstance().remove(key)) {
            return Tasks.forException(FirebaseAuth.userNotFound());
        }
        return Tasks.forResult(null);
    }

    private Task<Void> refresh(FirebaseUser stored) {
        if (stored == null) {
            return Tasks.forException(FirebaseAuth.userNotFound());
        }
        uid = stored.uid;
        email = stored.email;
        displayName = stored.displayName;
        photoUrl = stored.photoUrl;
        emailVerified = stored.emailVerified;
        return Tasks.forResult(null);
    }
}
