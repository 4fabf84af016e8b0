// Stand-in for Cloud Firestore's client (com.google.firebase.firestore, not served by Maven Central;
// the backend is not rebuilt): each database is kept in this process, in memory. Documents are maps
// under their slash-separated paths; snapshot listeners hear every later write.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseFirestore {
    private static final Map<String, FirebaseFirestore> INSTANCES = new HashMap<>();
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    final Map<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public static FirebaseFirestore getInstance() {
        return instance("[DEFAULT]");
    }

    public static FirebaseFirestore getInstance(FirebaseApp app) {
        return instance(app.getName());
    }

    private static synchronized FirebaseFirestore instance(String name) {
        return INSTANCES.computeIfAbsent(name, n -> new FirebaseFirestore());
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    public DocumentReference document(String path) {
        return new DocumentReference(this, path);
    }

    /** Stores (or with null removes) a document and tells every listener. */
    void write(String path, Map<String, Object> data) {
        synchronized (this) {
            if (data == null) {
                documents.remove(path);
            } else {
                documents.put(path, data);
            }
        }
        // Every listener runs on the writing thread after any write, even if its result is
        // unchanged, unlike the client.
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    synchronized Map<String, Object> read(String path) {
        return documents.get(path);
    }

    ListenerRegistration listen(Runnable listener) {
        listeners.add(listener);
        listener.run();
        return () -> listeners.remove(listener);
    }

    static String autoId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }
}
