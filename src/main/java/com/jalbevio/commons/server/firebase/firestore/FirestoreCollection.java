package com.jalbevio.commons.server.firebase.firestore;

import java.util.Map;

import org.robovm.pods.Callback2;

/**
 * Handle to a collection; queries on it run over all of its documents.
 */
public interface FirestoreCollection extends FirestoreQuery {
   /**
    * The last segment of the path.
    */
   String getId();

   /**
    * The document that holds this collection, or null for a root-level collection.
    */
   FirestoreDocument getParent();

   String getPath();

   /**
    * A new document with a generated id.
    */
   FirestoreDocument document();

   /**
    * documentPath is relative to this collection.
    */
   FirestoreDocument document(String documentPath);

   /**
    * Adds a document with a generated id; the callback gets the new document or the error.
    */
   void add(Map<String, Object> data, Callback2<FirestoreDocument, Throwable> callback);

   /**
    * data is converted to fields like a map.
    */
   void add(Object data, Callback2<FirestoreDocument, Throwable> callback);
}
