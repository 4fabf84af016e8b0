// Stand-in for Cloud Firestore's ListenerRegistration (not served by Maven Central).
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
