/*
 * Fetches the platform's delete and server-timestamp marker objects on first use and caches them.
 * Once a marker is non-null, repeated calls return that same object.
 */
package com.jalbevio.commons.server.firebase.firestore;

import org.robovm.pods.Platform;

public final class FirestoreFieldValue {
   private static Object DELETE;
   private static Object SERVER_TIMESTAMP;

   private FirestoreFieldValue() {

   }

   public static Object delete() {
      if (DELETE == null) {
         DELETE = Platform.getPlatform().getInstance(FirestoreFieldValueImpl.class).delete();
      }

      return DELETE;
   }

   public static Object serverTimestamp() {
      if (SERVER_TIMESTAMP == null) {
         SERVER_TIMESTAMP = Platform.getPlatform().getInstance(FirestoreFieldValueImpl.class).serverTimestamp();
      }

      return SERVER_TIMESTAMP;
   }
}
