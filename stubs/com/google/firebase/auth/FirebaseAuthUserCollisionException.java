// Stand-in for Firebase Authentication's FirebaseAuthUserCollisionException (not served by Maven Central).
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    public FirebaseAuthUserCollisionException(String errorCode, String message) {
        super(errorCode, message);
    }
}
