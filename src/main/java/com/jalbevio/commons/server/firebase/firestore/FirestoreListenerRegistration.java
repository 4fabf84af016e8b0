package com.jalbevio.commons.server.firebase.firestore;

/**
 * Returned when a snapshot listener is added; remove() stops its updates.
 */
public interface FirestoreListenerRegistration {
   /**
    * Stops the listener's updates.
    */
   void remove();
}
