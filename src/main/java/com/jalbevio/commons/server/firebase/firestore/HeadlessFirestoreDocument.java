/*
 * Turns document operations into Firestore REST calls. Reads go through db.api().get and become
 * snapshots. set and update reduce their input to a field map plus an optional update mask; write
 * turns sentinel values into server-time transforms or into fields left out, and adds the
 * existence precondition; commit wraps that single write and reports the outcome. The document
 * holds only its database and slash-separated path, and child collections and the parent are new
 * objects built from that path. FirestoreFieldPath keys become dotted names, or __name__ for the
 * document id.
 */
package com.jalbevio.commons.server.firebase.firestore;

import com.jalbevio.commons.server.ServerError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robovm.pods.Callback1;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A document over Firestore's REST interface. Every write is one documents:commit; callbacks run
 * on the HTTP client's thread, as with the realtime database's REST reference.
 */
class HeadlessFirestoreDocument implements FirestoreDocument {

    final HeadlessFirestoreDatabase db;
    /**
     * Path relative to the database, such as users/u1; getId, getParent and collection all split
     * or extend it at '/'.
     */
    final String path;

    HeadlessFirestoreDocument(HeadlessFirestoreDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    @Override
    public FirestoreCollection collection(String collectionPath) {
        return new HeadlessFirestoreCollection(db, path + "/" + collectionPath);
    }

    @Override
    public FirestoreCollection getParent() {
        // Drops the last segment, so users/u1 gives users. Expects at least one '/', since
        // lastIndexOf returns -1 otherwise and substring(0, -1) throws.
        return new HeadlessFirestoreCollection(db, path.substring(0, path.lastIndexOf('/')));
    }

    @Override
    public FirestoreDatabase getDatabase() {
        return db;
    }

    @Override
    public String getId() {
        // Keeps what follows the last '/', so users/u1 gives u1; a path without '/' comes back
        // whole because lastIndexOf returns -1.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void set(Map<String, Object> data, Callback1<Throwable> callback) {
        // No mask and no precondition, so the write replaces the whole document and creates it if
        // needed.
        write(data, null, null, callback);
    }

    @Override
    public void set(Map<String, Object> data, FirestoreSetOptions options, Callback1<Throwable> callback) {
        // The mask limits the write to the merged leaves or the listed fields, so fields outside
        // it keep their values.
        write(data, mask(data, options), null, callback);
    }

    @Override
    public void set(Object data, Callback1<Throwable> callback) {
        write(fields(data), null, null, callback);
    }

    @Override
    public void set(Object data, FirestoreSetOptions options, Callback1<Throwable> callback) {
        // The object is converted once, and the same map feeds both the write and the mask.
        Map<String, Object> fields = fields(data);
        write(fields, mask(fields, options), null, callback);
    }

    @Override
    public void update(Map<?, ?> data, Callback1<Throwable> callback) {
        Map<String, Object> fields = new LinkedHashMap<>();
        List<String> mask = new ArrayList<>();
        // Each key becomes a mask entry and its value is nested along the dots, so {"a.b": 1}
        // gives fields {a: {b: 1}} and mask [a.b].
        for (Map.Entry<?, ?> entry : data.entrySet()) {
            Object key = entry.getKey();
            String name = key instanceof FirestoreFieldPath ? fieldPath((FirestoreFieldPath) key) : String.valueOf(key);
            mask.add(name);
            putAtPath(fields, name, entry.getValue());
        }
        // exists true makes the commit fail when the document is missing instead of creating it.
        write(fields, mask, true, callback);
    }

    @Override
    public void delete(Callback1<Throwable> callback) {
        JsonObject write = new JsonObject();
        // A delete write names only the document and carries no fields.
        write.addProperty("delete", db.name(path));
        commit(write, callback);
    }

    @Override
    public void get(FirestoreDocumentListener listener) {
        db.api().get(db.url(path), db.auth()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    listener.onComplete(new HeadlessFirestoreDocumentSnapshot(HeadlessFirestoreDocument.this, response.body()), null);
                } else if (response.code() == 404) {
                    // A missing document is a snapshot that does not exist, not an error.
                    listener.onComplete(new HeadlessFirestoreDocumentSnapshot(HeadlessFirestoreDocument.this, null), null);
                } else {
                    // Any other HTTP status is passed on as a ServerError with the code and error
                    // body, and no snapshot.
                    listener.onComplete(null, new ServerError(response.code(), response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                listener.onComplete(null, t);
            }
        });
    }

    /**
     * REST has no listening stream here: the listener gets the document as it is now, once.
     */
    @Override
    public FirestoreListenerRegistration addSnapshotListener(FirestoreDocumentListener listener) {
        get(listener);
        // The registration has nothing to remove, since the single read is already queued.
        return () -> { };
    }

    /** An object's fields, with whole numbers kept as integers. */
    private Map<String, Object> fields(Object data) {
        // A map is used as given, not copied, so write and mask work on the caller's own map.
        if (data instanceof Map) return (Map<String, Object>) data;
        Map<String, Object> fields = new LinkedHashMap<>();
        // Other objects go through dataGson into a JsonObject, and each top-level property becomes
        // one field whose value stays a JsonElement; an object that serializes to anything but a
        // JSON object throws in getAsJsonObject.
        for (Map.Entry<String, JsonElement> entry : db.dataGson.toJsonTree(data).getAsJsonObject().entrySet()) {
            fields.put(entry.getKey(), entry.getValue());
        }
        return fields;
    }

    private static List<String> mask(Map<String, Object> data, FirestoreSetOptions options) {
        List<String> mask = new ArrayList<>();
        // Only one source is used: merge first, then fields, then fieldPaths.
        if (options.merge) {
            // Merge masks every leaf of the data, so {a: {b: 1, c: 2}} gives [a.b, a.c], and
            // fields under a that the data leaves out keep their values.
            leafPaths("", data.entrySet(), mask);
        } else if (options.fields != null) {
            // Copied into a new list because write may remove entries from the mask.
            mask.addAll(options.fields);
        } else {
            for (FirestoreFieldPath fieldPath : options.fieldPaths) {
                mask.add(fieldPath(fieldPath));
            }
        }
        return mask;
    }

    private static String fieldPath(FirestoreFieldPath fieldPath) {
        // The document-id path maps to __name__; other paths join their names with dots, so [a, b]
        // gives a.b.
        return fieldPath.documentId ? "__name__" : String.join(".", fieldPath.fieldNames);
    }

    private static void leafPaths(String prefix, Iterable<? extends Map.Entry<?, ?>> entries, List<String> paths) {
        for (Map.Entry<?, ?> entry : entries) {
            String path = prefix + entry.getKey();
            Object value = entry.getValue();
            // Non-empty maps and JSON objects are descended into; an empty one counts as a leaf,
            // so its own path is masked and the write sets it to empty.
            if (value instanceof Map && !((Map<?, ?>) value).isEmpty()) {
                leafPaths(path + ".", ((Map<?, ?>) value).entrySet(), paths);
            } else if (value instanceof JsonObject && !((JsonObject) value).entrySet().isEmpty()) {
                leafPaths(path + ".", ((JsonObject) value).entrySet(), paths);
            } else {
                paths.add(path);
            }
        }
    }

    private static void putAtPath(Map<String, Object> fields, String path, Object value) {
        // Sentinels stay under the whole dotted key, because write turns each top-level key
        // directly into a transform path or a masked field left out of fields.
        if (value == HeadlessFirestoreFieldValueImpl.Sentinel.SERVER_TIMESTAMP || value == HeadlessFirestoreFieldValueImpl.Sentinel.DELETE) {
            fields.put(path, value);
            return;
        }
        String[] names = path.split("\\.");
        Map<String, Object> map = fields;
        // Walks or creates the map for each segment but the last; a non-map value on the way is
        // replaced by a new map.
        for (int i = 0; i < names.length - 1; i++) {
            Object child = map.get(names[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                map.put(names[i], child);
            }
            map = (Map<String, Object>) child;
        }
        map.put(names[names.length - 1], value);
    }

    /**
     * Writes the fields; with a mask only the masked fields change (a masked field missing from
     * the data is removed), and exists makes the document's existence a precondition.
     */
    private void write(Map<String, Object> data, List<String> mask, Boolean exists, Callback1<Throwable> callback) {
        JsonObject fields = new JsonObject();
        JsonArray transforms = new JsonArray();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            // Server-time fields go into updateTransforms rather than fields, and are taken out of
            // the mask so that only the transform sets them.
            if (entry.getValue() == HeadlessFirestoreFieldValueImpl.Sentinel.SERVER_TIMESTAMP) {
                JsonObject transform = new JsonObject();
                transform.addProperty("fieldPath", entry.getKey());
                transform.addProperty("setToServerValue", "REQUEST_TIME");
                transforms.add(transform);
                if (mask != null) mask.remove(entry.getKey());
            } else if (entry.getValue() != HeadlessFirestoreFieldValueImpl.Sentinel.DELETE) {
                fields.add(entry.getKey(), db.value(entry.getValue()));
            }
        }
        JsonObject document = new JsonObject();
        document.addProperty("name", db.name(path));
        document.add("fields", fields);
        JsonObject write = new JsonObject();
        write.add("update", document);
        // Without a mask the update replaces the whole document.
        if (mask != null) {
            JsonObject updateMask = new JsonObject();
            updateMask.add("fieldPaths", db.dataGson.toJsonTree(mask));
            write.add("updateMask", updateMask);
        }
        if (transforms.size() > 0) write.add("updateTransforms", transforms);
        if (exists != null) {
            JsonObject precondition = new JsonObject();
            precondition.addProperty("exists", exists);
            write.add("currentDocument", precondition);
        }
        commit(write, callback);
    }

    private void commit(JsonObject write, Callback1<Throwable> callback) {
        JsonArray writes = new JsonArray();
        writes.add(write);
        JsonObject body = new JsonObject();
        body.add("writes", writes);
        db.api().commit(db.database, body, db.auth()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // callback may be null. On success it gets null; otherwise it gets a ServerError
                // with the HTTP code and error body.
                if (callback != null) callback.invoke(response.isSuccessful() ? null : new ServerError(response.code(), response.errorBody()));
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Transport failures reach the callback as the throwable itself.
                if (callback != null) callback.invoke(t);
            }
        });
    }
}
