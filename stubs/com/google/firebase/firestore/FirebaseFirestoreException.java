// Stand-in for Cloud Firestore's FirebaseFirestoreException (not served by Maven Central).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
