// Stand-in for Firebase Auth's FirebaseAuth: real local accounts kept in a SharedPreferences file on the device (passwords as salted SHA-256 hashes).
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;

public class FirebaseAuth {
    private static final String PREFS = "firebase_auth_stand_in";
    private static final String CURRENT = "current";
    private static final String UID = "|uid";
    private static final String EMAIL = "|email";
    private static final String NAME = "|name";
    private static final String PHOTO = "|photo";
    private static final String VERIFIED = "|verified";
    private static final String SALT = "|salt";
    private static final String HASH = "|hash";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final SecureRandom RANDOM = new SecureRandom();

    private FirebaseAuth() {
    }

    /**
     * Needs no FirebaseApp set up first, unlike Firebase Auth's getInstance, which throws when no
     * default app is initialized.
     */
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        String key = prefs().getString(CURRENT, null);
        return key == null ? null : load(key);
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = email.trim().toLowerCase(Locale.ROOT);
        if (!Patterns.EMAIL_ADDRESS.matcher(key).matches()) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL",
                    "The email address is badly formatted."));
        }
        if (password.length() < 6) {
            return Tasks.forException(new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD",
                    "The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        if (load(key) != null) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account."));
        }
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        prefs().edit()
                .putString(key + UID, newUid())
                .putString(key + EMAIL, key)
                .putString(key + SALT, Base64.encodeToString(salt, Base64.NO_WRAP))
                .putString(key + HASH, hash(salt, password))
                .commit();
        return signIn(key);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = email.trim().toLowerCase(Locale.ROOT);
        SharedPreferences prefs = prefs();
        if (prefs.getString(key + UID, null) == null) {
            return Tasks.forException(userNotFound());
        }
        String salt = prefs.getString(key + SALT, null);
        String hash = prefs.getString(key + HASH, "");
        if (salt == null || !MessageDigest.isEqual(hash.getBytes(StandardCharsets.UTF_8),
                hash(Base64.decode(salt, Base64.NO_WRAP), password).getBytes(StandardCharsets.UTF_8))) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password."));
        }
        return signIn(key);
    }

    /**
     * Unlike Firebase, which sends the token to its servers, the account here comes only from the
     * claims decoded from the token's middle segment; a token that does not split or decode gives
     * the invalid-credential failure.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String email;
        String subject;
        JSONObject claims;
        try {
            String payload = credential.idToken.split("\\.")[1];
            claims = new JSONObject(new String(Base64.decode(payload, Base64.URL_SAFE), StandardCharsets.UTF_8));
            email = claims.optString("email", null);
            subject = claims.optString("sub", null);
        } catch (RuntimeException | JSONException e) {
            email = null;
            subject = null;
            claims = null;
        }
        if (email == null && subject == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed or has expired."));
        }
        String key = email != null ? email.trim().toLowerCase(Locale.ROOT) : "google:" + subject;
        SharedPreferences.Editor editor = prefs().edit();
        if (load(key) == null) {
            editor.putString(key + UID, newUid())
                    .putString(key + EMAIL, email == null ? null : key)
                    .putString(key + NAME, claims.optString("name", null))
                    .putString(key + PHOTO, claims.optString("picture", null));
        }
        editor.putBoolean(key + VERIFIED, true).commit();
        return signIn(key);
    }

    /**
     * No mail is sent; the task fails only when no account has this address, while Firebase
     * e-mails a reset link.
     */
    public Task<Void> sendPasswordResetEmail(String email) {
        if (load(email.trim().toLowerCase(Locale.ROOT)) == null) {
            return Tasks.forException(userNotFound());
        }
        return Tasks.forResult(null);
    }

    public void signOut() {
        prefs().edit().remove(CURRENT).commit();
    }

    FirebaseUser load(String key) {
        SharedPreferences prefs = prefs();
        String uid = prefs.getString(key + UID, null);
        if (uid == null) {
            return null;
        }
        return new FirebaseUser(key, uid, prefs.getString(key + EMAIL, null), prefs.getString(key + NAME, null),
                prefs.getString(key + PHOTO, null), prefs.getBoolean(key + VERIFIED, false));
    }

    FirebaseUser updateProfile(String key, UserProfileChangeRequest request) {
        if (load(key) == null) {
            return null;
        }
        SharedPreferences.Editor editor = prefs().edit();
        if (request.displayNameSet) {
            editor.putString(key + NAME, request.displayName);
        }
        if (request.photoUriSet) {
            editor.putString(key + PHOTO, request.photoUri == null ? null : request.photoUri.toString());
        }
        editor.commit();
        return load(key);
    }

    FirebaseUser markVerified(String key) {
        if (load(key) == null) {
            return null;
        }
        prefs().edit().putBoolean(key + VERIFIED, true).commit();
        return load(key);
    }

    boolean remove(String key) {
        SharedPreferences prefs = prefs();
        if (prefs.getString(key + UID, null) == null) {
            return false;
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (String name : prefs.getAll().keySet()) {
            if (name.startsWith(key + "|")) {
                editor.remove(name);
            }
        }
        if (key.equals(prefs.getString(CURRENT, null))) {
            editor.remove(CURRENT);
        }
        editor.commit();
        return true;
    }

    static FirebaseAuthInvalidUserException userNotFound() {
        return new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                "There is no user record corresponding to this identifier. The user may have been deleted.");
    }

    /**
     * The returned task is already complete, whereas Firebase's completes later, after its server
     * call.
     */
    private Task<AuthResult> signIn(String key) {
        prefs().edit().putString(CURRENT, key).commit();
        FirebaseUser user = load(key);
        return Tasks.forResult(() -> user);
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }

    private static String hash(byte[] salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return Base64.encodeToString(digest.digest(password.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SharedPreferences prefs() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
