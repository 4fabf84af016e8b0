package com.jalbevio.commons.server.firebase.firestore;

import com.google.firebase.firestore.n;

/**
 * Holds a snapshot listener registration.
 */
class AndroidFirestoreListenerRegistration implements FirestoreListenerRegistration {

    private final n registration;

    AndroidFirestoreListenerRegistration(n listener) {
        this.registration = listener;
    }

    @Override
    public void remove() {
        registration.a();
    }
}
