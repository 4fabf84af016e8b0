// Stand-in for Cloud Firestore's DocumentReference (not served by Maven Central): reads and writes
// one document of the in-process database (see FirebaseFirestore). Data are maps of plain values.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference getParent() {
        return new CollectionReference(firestore, path.substring(0, path.lastIndexOf('/')));
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public Task<Void> set(Object data) {
        return set(data, null);
    }

    public Task<Void> set(Object data, SetOptions options) {
        // Only maps are accepted here, while Firestore also maps the fields of custom objects to
        // document fields.
        if (!(data instanceof Map)) {
            return Tasks.forException(new IllegalArgumentException("Document data must be a map: " + data));
        }
        Map<?, ?> values = (Map<?, ?>) data;
        synchronized (firestore) {
            Map<String, Object> old = firestore.read(path);
            Map<String, Object> doc = options == null || old == null ? new LinkedHashMap<>() : copy(old);
            if (options != null && options.fields != null) {
                for (FieldPath field : options.fields) {
                    put(doc, field.segments, field.valueIn(null, (Map<String, Object>) values));
                }
            } else {
                // With a merge option and no field list, each top-level entry here replaces the
                // whole field, nested maps included, while Firestore merges nested maps field by
                // field and keeps the fields they omit.
                for (Map.Entry<?, ?> entry : values.entrySet()) {
                    put(doc, List.of(String.valueOf(entry.getKey())), entry.getValue());
                }
            }
            firestore.write(path, doc);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> update(Map<String, Object> data) {
        synchronized (firestore) {
            Map<String, Object> old = firestore.read(path);
            if (old == null) {
                return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
            }
            Map<String, Object> doc = copy(old);
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                put(doc, FieldPath.fromDotted(entry.getKey()).segments, entry.getValue());
            }
            firestore.write(path, doc);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        firestore.write(path, null);
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.listen(() -> listener.onEvent(snapshot(), null));
    }

    DocumentSnapshot snapshot() {
        Map<String, Object> data = firestore.read(path);
        return new DocumentSnapshot(this, data == null ? null : copy(data));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> copy(Map<String, Object> map) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            copy.put(entry.getKey(), value instanceof Map ? copy((Map<String, Object>) value) : value);
        }
        return copy;
    }

    /** Writes value at the nested field; a FieldValue marker removes the field or stamps the time. */
    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> doc, List<String> segments, Object value) {
        Map<String, Object> map = doc;
        for (String segment : segments.subList(0, segments.size() - 1)) {
            Object child = map.get(segment);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                map.put(segment, child);
            }
            map = (Map<String, Object>) child;
        }
        String last = segments.get(segments.size() - 1);
        if (value instanceof FieldValue) {
            if (((FieldValue) value).isDelete()) {
                map.remove(last);
            } else {
                // The time is stored here as a java.util.Date, while Firestore reads a server
                // timestamp back as a com.google.firebase.Timestamp.
                map.put(last, new Date());
            }
        } else {
            map.put(last, value instanceof Map ? copy((Map<String, Object>) value) : value);
        }
    }
}
