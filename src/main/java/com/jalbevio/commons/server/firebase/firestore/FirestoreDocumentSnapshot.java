/*
 * Read-only view of one document at a point in time: whether it exists, its full field map, single
 * fields as typed values, and mapping to a class.
 */
package com.jalbevio.commons.server.firebase.firestore;

import java.util.Map;

public interface FirestoreDocumentSnapshot {
   FirestoreDocument getDocument();

   String getId();

   boolean exists();

   Map<String, Object> getData();

   Object get(String field);

   boolean contains(String field);

   String getString(String field);

   Boolean getBoolean(String field);

   Double getDouble(String field);

   Long getLong(String field);

   <T> T toObject(Class<T> clazz);
}
