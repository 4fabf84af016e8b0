/*
 * Hands out one cached database reference per project id. It picks a REST-based reference or a
 * platform-supplied one from the app configuration and the running application type. The class
 * also holds the timestamp helpers and the write conversion that references use before sending
 * objects.
 */
package com.jalbevio.commons.server.firebase.database;

import com.jalbevio.commons.CommonsConfig;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.robovm.pods.Platform;

public class FirebaseDatabase {
    /**
     * Keyed by the exact id string, while createInstance matches "default" and "company" ignoring
     * case, so "Default" builds a second reference under its own key.
     */
    private final static Map<String, FirebaseDatabaseReference> references = new HashMap<>();

    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static void clearReferences() {
        // After clearing, the next lookup reads the config again and builds fresh references.
        references.clear();
    }

    public static FirebaseDatabaseReference getReference() {
        return createInstance("default");
    }

    public static FirebaseDatabaseReference getCompanyReference() {
        return createInstance("company");
    }

    public static FirebaseDatabaseReference getReference(String projectId) {
        return createInstance(projectId);
    }

    /**
     * Throws RuntimeException when the Firebase config is missing, or when the default or company
     * project id it needs is null. The company project always uses REST.
     */
    private static FirebaseDatabaseReference createInstance(String projectId) {
        if(!references.containsKey(projectId)) {
            CommonsConfig.FirebaseConfig config = CommonsConfig.getInstance().getFirebaseConfig();
            if(config == null) {
                throw new RuntimeException("Need to setup firebase in app-config.json!");
            }

            FirebaseDatabaseReference ref;
            if(projectId.equalsIgnoreCase("default")) {
                if (config.projectId == null) {
                    throw new RuntimeException("Need to setup firebase.projectId in app-config.json!");
                }

                String databaseUrl = config.getDatabaseUrl();
                // REST is chosen when the config asks for it or on desktop. Otherwise the platform
                // layer supplies a FirebaseDatabaseReference built with the URL.
                if(config.restDatabase || Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    ref = new FirebaseRESTDatabaseReference(databaseUrl);
                }
                else {
                    ref = Platform.getPlatform().getInstance(FirebaseDatabaseReference.class, databaseUrl);
                }
            }
            else if(projectId.equalsIgnoreCase("company")) {
                if (config.companyProjectId == null) {
                    throw new RuntimeException("Need to setup firebase.companyProjectId in app-config.json!");
                }

                String databaseUrl = config.getDatabaseCompanyUrl();
                ref = new FirebaseRESTDatabaseReference(databaseUrl);
            }
            else {
                // Other ids derive their URL from the id itself, so config.projectId is not
                // checked for them.
                String databaseUrl = CommonsConfig.FirebaseConfig.getDatabaseUrl(projectId);
                if(config.restDatabase || Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    ref = new FirebaseRESTDatabaseReference(databaseUrl);
                }
                else {
                    ref = Platform.getPlatform().getInstance(FirebaseDatabaseReference.class, databaseUrl);
                }
            }

            references.put(projectId, ref);
        }
        return references.get(projectId);
    }

    public static String getTimestampKey(String uid) {
        // With uid "abc" this yields a key shaped like "yyyy-MM-dd HH:mm:ss (abc)". With a null
        // uid it is only the formatted time.
        return uid != null ? String.format("%s (%s)", getCurrentTimeStamp(), uid) : getCurrentTimeStamp();
    }

    public static String getCurrentTimeStamp() {
        @SuppressWarnings("SpellCheckingInspection")
        SimpleDateFormat sdfDate = new SimpleDateFormat(TIMESTAMP_FORMAT);
        Date now = new Date();
        return sdfDate.format(now);
    }

    protected static Object convertValueForWrite(Gson gson, Object value, String timestampKey) {
        Object map = value;
        if(value != null) {
            Class<?> clazz = value.getClass();
            // Strings pass through unchanged. Other objects are serialized and parsed back as a
            // generic Object, so a POJO becomes a Map of plain values before the timestamp entry
            // is added; a String value never gets a timestamp.
            if (clazz.isPrimitive() || clazz == String.class) {
                // primitives and strings are written as they are
            } else {
                map = gson.fromJson(gson.toJson(value), Object.class);
                map = fixNumberParams(map);
            }

            if(timestampKey != null && map instanceof Map<?,?>) {
                //noinspection unchecked
                ((Map) map).put(timestampKey, FirebaseDatabaseServerTimestamp.getInstance());
            }
        }
        return map;
    }

    private static Object fixNumberParams(Object map) {
        // Numbers come back from the JSON round trip as Double, so whole numbers are turned back into longs
        if(map instanceof Map) {
            Map<?, ?> innerMap = (Map<?,?>) map;
            for (Map.Entry<?, ?> entry : innerMap.entrySet()) {
                if (entry.getValue() instanceof Double) {
                    @SuppressWarnings("RedundantCast")
                    double value = (double) entry.getValue();
                    if (value % 1 == 0) {
                        //noinspection unchecked
                        ((Map.Entry) entry).setValue((long) value);
                    }
                }
            }
        }

        return map;
    }

}
