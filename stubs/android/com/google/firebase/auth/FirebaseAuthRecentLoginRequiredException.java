// Stand-in for Firebase Auth's FirebaseAuthRecentLoginRequiredException (never thrown here: local accounts need no recent sign-in).
package com.google.firebase.auth;

public class FirebaseAuthRecentLoginRequiredException extends FirebaseAuthInvalidUserException {
    public FirebaseAuthRecentLoginRequiredException(String errorCode, String message) {
        super(errorCode, message);
    }
}
