// Stand-in for the Firebase Realtime Database client (com.google.firebase.database, not served by
// Maven Central; the backend is not rebuilt): each database URL has one JSON tree in this process,
// held as nested maps.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();
    final Map<String, Object> root = new LinkedHashMap<>();
    private long lastPushTime;
    private int pushCount;

    public static synchronized FirebaseDatabase getInstance(String url) {
        return INSTANCES.computeIfAbsent(url, u -> new FirebaseDatabase());
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** Keys that sort in the order they were made. */
    synchronized String pushId() {
        long now = System.currentTimeMillis();
        pushCount = now == lastPushTime ? pushCount + 1 : 0;
        lastPushTime = now;
        // Keys here are a dash and 19 digits, unlike the client's 20-character push ids.
        return String.format("-%013d%06d", now, pushCount);
    }
}
