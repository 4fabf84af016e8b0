// Stand-in for the Firebase Realtime Database's DatabaseReference (not served by Maven Central):
// writes into the in-process tree (see FirebaseDatabase); {".sv":"timestamp"} becomes the time of
// the write, and a null value removes the node.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public DatabaseReference push() {
        return child(database.pushId());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        write(path, value);
        return Tasks.forResult(null);
    }

    public void setValue(Object value, CompletionListener listener) {
        write(path, value);
        // The listener runs at once on the calling thread, before setValue returns, while Firebase
        // calls it later on the main thread.
        listener.onComplete(null, this);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            write(child(entry.getKey()).path, entry.getValue());
        }
        listener.onComplete(null, this);
    }

    public void removeValue(CompletionListener listener) {
        write(path, null);
        listener.onComplete(null, this);
    }

    @SuppressWarnings("unchecked")
    private void write(String nodePath, Object value) {
        synchronized (database) {
            Map<String, Object> map = database.root;
            List<String> segments = List.of(nodePath.split("/"));
            for (String segment : segments.subList(0, segments.size() - 1)) {
                Object next = map.get(segment);
                if (!(next instanceof Map)) {
                    next = new LinkedHashMap<String, Object>();
                    map.put(segment, next);
                }
                map = (Map<String, Object>) next;
            }
            String last = segments.get(segments.size() - 1);
            Object stored = resolve(value);
            // An empty map is stored here as an empty node, while the Realtime Database treats an
            // empty object like null and removes the node.
            if (stored == null) {
                map.remove(last);
            } else {
                map.put(last, stored);
            }
        }
    }

    /** A copy of the value with server timestamps filled in. */
    private static Object resolve(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<?, ?> map = (Map<?, ?>) value;
        if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
            return System.currentTimeMillis();
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object child = resolve(entry.getValue());
            if (child != null) {
                copy.put(String.valueOf(entry.getKey()), child);
            }
        }
        return copy;
    }
}
