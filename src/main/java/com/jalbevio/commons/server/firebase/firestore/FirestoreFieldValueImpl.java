/*
 * Platform hook that supplies the marker values FirestoreFieldValue caches.
 */
package com.jalbevio.commons.server.firebase.firestore;

public interface FirestoreFieldValueImpl {
   Object delete();

   Object serverTimestamp();
}
