// Stand-in for Firebase Auth's FirebaseAuthInvalidUserException: no account for this e-mail address (or it was deleted).
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String errorCode, String message) {
        super(errorCode, message);
    }
}
