/*
 * Options for a set write: either a full merge, or a merge limited to the listed field names or
 * field paths. Each factory fills in one option and leaves the others false or null, so only that
 * one carries meaning.
 */
package com.jalbevio.commons.server.firebase.firestore;

import java.util.Arrays;
import java.util.List;

public final class FirestoreSetOptions {
   protected boolean merge;

   protected List<String> fields;
   protected List<FirestoreFieldPath> fieldPaths;

   private FirestoreSetOptions(boolean merge) {
      this.merge = merge;
   }

   private FirestoreSetOptions(List<String> fields, List<FirestoreFieldPath> fieldPaths) {
      this.fields = fields;
      this.fieldPaths = fieldPaths;
   }

   public static FirestoreSetOptions merge() {
      return new FirestoreSetOptions(true);
   }

   public static FirestoreSetOptions mergeFields(List<String> fields) {
      return new FirestoreSetOptions(fields, null);
   }

   public static FirestoreSetOptions mergeFields(String... fields) {
      // Arrays.asList wraps the varargs array as a fixed-size list, so adding or removing entries
      // later throws.
      List<String> fieldsList = Arrays.asList(fields);

      return new FirestoreSetOptions(fieldsList, null);
   }

   public static FirestoreSetOptions mergeFieldPaths(List<FirestoreFieldPath> fieldPaths) {
      return new FirestoreSetOptions(null, fieldPaths);
   }

   public static FirestoreSetOptions mergeFieldPaths(FirestoreFieldPath... fieldPaths) {
      List<FirestoreFieldPath> fieldPathsList = Arrays.asList(fieldPaths);

      return new FirestoreSetOptions(null, fieldPathsList);
   }
}
