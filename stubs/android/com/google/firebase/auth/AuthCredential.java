// Stand-in for Firebase Auth's AuthCredential: a Google ID token (see GoogleAuthProvider).
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
