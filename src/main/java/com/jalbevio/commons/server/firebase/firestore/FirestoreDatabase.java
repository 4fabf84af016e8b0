/*
 * Hands out collection and document references by path within one database.
 */
package com.jalbevio.commons.server.firebase.firestore;

public interface FirestoreDatabase {
   FirestoreCollection collection(String collectionPath);

   FirestoreDocument document(String documentPath);
}
