/*
 * Static helpers for Firestore access: a cache of database handles keyed by id, a JSON round trip
 * that turns any object into a string-keyed map, and timestamp strings accurate to the second for
 * use as keys. The cache is a plain HashMap that all callers share. clearDatabases empties it, so
 * the next getDatabase call for an id asks the platform again.
 */
package com.jalbevio.commons.server.firebase.firestore;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.robovm.pods.Platform;

public final class Firestore {
   private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

   private static final Map<String, FirestoreDatabase> databases = new HashMap<String, FirestoreDatabase>();

   private static Gson gson = new Gson();

   public static void clearDatabases() {
      databases.clear();
   }

   public static FirestoreDatabase getDatabase() {
      return getDatabase("default");
   }

   public static FirestoreDatabase getDatabase(String id) {
      FirestoreDatabase database = databases.get(id);

      if (database == null) {
         // On a miss the platform builds the instance for this id and it is cached, so later calls
         // with the same id return the same object.
         database = Platform.getPlatform().getInstance(FirestoreDatabase.class, id);

         databases.put(id, database);
      }

      return database;
   }

   public static Map<String, Object> convertDataToMap(Object data) {
      Object converted = null;

      Class<?> dataClass = data.getClass();
      if (!dataClass.isPrimitive() && dataClass != String.class) {
         // Round trip through JSON to turn the object into generic collections
         converted = gson.fromJson(gson.toJson(data), Object.class);
      }

      // JSON that parses to a list, number or anything else that is not a map gives an empty map
      // instead of null.
      if (converted == null || !(converted instanceof Map)) {
         return new HashMap<String, Object>();
      }

      return (Map<String, Object>) converted;
   }

   public static String getTimestampKey(String suffix) {
      if (suffix != null) {
         return String.format("%s (%s)", getCurrentTimeStamp(), suffix);
      } else {
         return getCurrentTimeStamp();
      }
   }

   public static String getCurrentTimeStamp() {
      SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_FORMAT);

      return sdf.format(new Date());
   }
}
