package com.jalbevio.commons.server.firebase.firestore;

/**
 * Gets the result of a query, or the error that kept it from running.
 */
public interface FirestoreQueryListener {
   /**
    * snapshot is the result when error is null.
    */
   void onComplete(FirestoreQuerySnapshot snapshot, Throwable error);
}
