package com.jalbevio.commons.server.firebase.firestore;

/**
 * Gets a document snapshot, or the error that kept it from being read.
 */
public interface FirestoreDocumentListener {
   /**
    * snapshot is the result when error is null.
    */
   void onComplete(FirestoreDocumentSnapshot snapshot, Throwable error);
}
