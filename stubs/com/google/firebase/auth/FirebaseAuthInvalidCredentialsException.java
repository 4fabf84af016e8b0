// Stand-in for Firebase Authentication's FirebaseAuthInvalidCredentialsException (not served by Maven Central).
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode, message);
    }
}
