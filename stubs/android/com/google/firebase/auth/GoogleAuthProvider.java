// Stand-in for Firebase Auth's GoogleAuthProvider: wraps a Google ID token (a JWT whose email/name/picture/sub name the local account).
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
