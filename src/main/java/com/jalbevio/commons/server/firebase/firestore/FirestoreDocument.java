/*
 * Handle to a single document. It reaches its child collections, parent and database, and writes
 * through set, update and delete. It reads once through get or keeps reading through a snapshot
 * listener. Each write reports its outcome to a callback that takes one Throwable argument.
 */
package com.jalbevio.commons.server.firebase.firestore;

import java.util.Map;

import org.robovm.pods.Callback1;

public interface FirestoreDocument {
   FirestoreCollection collection(String collectionPath);

   FirestoreCollection getParent();

   FirestoreDatabase getDatabase();

   String getId();

   String getPath();

   void set(Map<String, Object> data, Callback1<Throwable> callback);

   void set(Map<String, Object> data, FirestoreSetOptions options, Callback1<Throwable> callback);

   void set(Object data, Callback1<Throwable> callback);

   void set(Object data, FirestoreSetOptions options, Callback1<Throwable> callback);

   void update(Map<?, ?> data, Callback1<Throwable> callback);

   void delete(Callback1<Throwable> callback);

   void get(FirestoreDocumentListener listener);

   FirestoreListenerRegistration addSnapshotListener(FirestoreDocumentListener listener);
}
