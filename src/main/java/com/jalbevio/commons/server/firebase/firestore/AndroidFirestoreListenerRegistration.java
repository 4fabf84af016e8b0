/*
 * Wraps the SDK handle returned when a snapshot listener is attached. Calling remove detaches that
 * listener, so it gets no further events.
 */
package com.jalbevio.commons.server.firebase.firestore;

import com.google.firebase.firestore.ListenerRegistration;

class AndroidFirestoreListenerRegistration implements FirestoreListenerRegistration {

    private final ListenerRegistration registration;

    AndroidFirestoreListenerRegistration(ListenerRegistration listener) {
        this.registration = listener;
    }

    @Override
    public void remove() {
        registration.remove();
    }
}
