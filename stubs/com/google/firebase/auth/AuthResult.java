// Stand-in for Firebase Authentication's AuthResult (not served by Maven Central).
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }
}
