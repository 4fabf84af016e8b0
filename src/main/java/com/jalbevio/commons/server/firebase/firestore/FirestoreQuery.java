/*
 * Query contract in builder style. Filters, sorting, a result limit and cursor bounds each return
 * a FirestoreQuery, so calls can be chained. get then runs the query once, or addSnapshotListener
 * keeps it live and returns a registration.
 */
package com.jalbevio.commons.server.firebase.firestore;

public interface FirestoreQuery {
   enum Direction {
      ASCENDING,
      DESCENDING
   }

   // Filter
   FirestoreQuery whereLessThan(String field, Object value);
   /**
    * Every filter also has a FirestoreFieldPath overload, so it can target the document id or a
    * field named by a sequence of field names instead of a single string.
    */
   FirestoreQuery whereLessThan(FirestoreFieldPath fieldPath, Object value);
   FirestoreQuery whereLessThanOrEqualTo(String field, Object value);
   FirestoreQuery whereLessThanOrEqualTo(FirestoreFieldPath fieldPath, Object value);
   FirestoreQuery whereEqualTo(String field, Object value);
   FirestoreQuery whereEqualTo(FirestoreFieldPath fieldPath, Object value);
   FirestoreQuery whereGreaterThan(String field, Object value);
   FirestoreQuery whereGreaterThan(FirestoreFieldPath fieldPath, Object value);
   FirestoreQuery whereGreaterThanOrEqualTo(String field, Object value);
   FirestoreQuery whereGreaterThanOrEqualTo(FirestoreFieldPath fieldPath, Object value);

   // Sort
   FirestoreQuery orderBy(String field);
   FirestoreQuery orderBy(FirestoreFieldPath fieldPath);
   /**
    * Direction chooses ascending or descending; the one-argument overloads take no direction.
    */
   FirestoreQuery orderBy(String field, Direction direction);
   FirestoreQuery orderBy(FirestoreFieldPath fieldPath, Direction direction);

   // Limit
   FirestoreQuery limit(long limit);

   // Start At
   FirestoreQuery startAt(FirestoreDocumentSnapshot document);
   /**
    * Each cursor method has two forms: one takes a document snapshot as the boundary, the other
    * takes a list of values.
    */
   FirestoreQuery startAt(Object... values);

   // Start After
   FirestoreQuery startAfter(FirestoreDocumentSnapshot document);
   FirestoreQuery startAfter(Object... values);

   // End At
   FirestoreQuery endAt(FirestoreDocumentSnapshot document);
   FirestoreQuery endAt(Object... values);

   // End Before
   FirestoreQuery endBefore(FirestoreDocumentSnapshot document);
   FirestoreQuery endBefore(Object... values);

   // Get data
   void get(FirestoreQueryListener listener);

   // Snapshot listener
   FirestoreListenerRegistration addSnapshotListener(FirestoreQueryListener listener);

   /**
    * The database this query belongs to.
    */
   FirestoreDatabase getDatabase();
}
