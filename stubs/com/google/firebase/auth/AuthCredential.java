// Stand-in for Firebase Authentication's AuthCredential (not served by Maven Central).
package com.google.firebase.auth;

public class AuthCredential {
    final String token;

    AuthCredential(String token) {
        this.token = token;
    }
}
