/*
 * Query result as a list or iterable of document snapshots, with count, empty check, source query
 * and mapping to a class.
 */
package com.jalbevio.commons.server.firebase.firestore;

import java.util.Iterator;
import java.util.List;

public interface FirestoreQuerySnapshot extends Iterable<FirestoreDocumentSnapshot> {
   List<FirestoreDocumentSnapshot> getDocuments();

   FirestoreQuery getQuery();

   boolean isEmpty();

   int size();

   Iterator<FirestoreDocumentSnapshot> iterator();

   <T> List<T> toObjects(Class<T> clazz);
}
