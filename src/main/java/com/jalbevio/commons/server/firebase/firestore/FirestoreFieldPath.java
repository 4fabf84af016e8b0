/*
 * Names a query or merge target either as the document id or as a chain of field names. Each
 * factory sets only one of the two, leaving the other false or null.
 */
package com.jalbevio.commons.server.firebase.firestore;

public final class FirestoreFieldPath {
   protected boolean documentId;

   protected String[] fieldNames;

   private FirestoreFieldPath(boolean documentId) {
      this.documentId = documentId;
   }

   private FirestoreFieldPath(String... fieldNames) {
      this.fieldNames = fieldNames;
   }

   public static FirestoreFieldPath documentId() {
      return new FirestoreFieldPath(true);
   }

   public static FirestoreFieldPath of(String... fieldNames) {
      return new FirestoreFieldPath(fieldNames);
   }
}
