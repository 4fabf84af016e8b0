/*
 * Adapts one Android SDK Firestore document reference to the library's FirestoreDocument
 * interface. The set, update and delete methods convert their input through the shared
 * AndroidFirestoreDatabase and report completion by passing the task's exception to a one-argument
 * callback; that exception is null on success. Reads wrap each returned DocumentSnapshot in an
 * AndroidFirestoreDocumentSnapshot that points back to this wrapper. Navigation methods build new
 * collection wrappers that share the same db.
 */
package com.jalbevio.commons.server.firebase.firestore;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.SetOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robovm.pods.Callback1;

class AndroidFirestoreDocument implements FirestoreDocument {

    /**
     * The SDK handle that every read, write and navigation call delegates to; it is set once in
     * the constructor.
     */
    private final DocumentReference document;
    /**
     * Package-visible because snapshots created from this document reach db._type through it in
     * toObject.
     */
    final AndroidFirestoreDatabase db;

    AndroidFirestoreDocument(AndroidFirestoreDatabase db, DocumentReference document) {
        this.db = db;
        this.document = document;
    }

    @Override
    public FirestoreDatabase getDatabase() {
        return db;
    }

    @Override
    public String getId() {
        return document.getId();
    }

    @Override
    public FirestoreCollection getParent() {
        // Each call creates a new wrapper, so two calls give distinct objects over the same parent
        // reference.
        return new AndroidFirestoreCollection(db, document.getParent());
    }

    @Override
    public String getPath() {
        return document.getPath();
    }

    @Override
    public FirestoreCollection collection(String path) {
        return new AndroidFirestoreCollection(db, document.collection(path));
    }

    /**
     * Replaces the document with the converted map. The callback runs once when the task completes
     * and receives null on success or the task's failure otherwise.
     */
    @Override
    public void set(Map<String, Object> map, Callback1<Throwable> callback) {
        document.set(db._map(map))
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        callback.invoke(task.getException());
                    }
                });
    }

    /**
     * Works like the two-argument set, but the options decide whether fields are merged and which
     * ones; _opts sets the precedence among them.
     */
    @Override
    public void set(Map<String, Object> map, FirestoreSetOptions opts, Callback1<Throwable> callback) {
        document.set(db._map(map), _opts(opts))
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        callback.invoke(task.getException());
                    }
                });
    }

    /**
     * Object overload: the value is converted with db._value rather than db._map before it is
     * written.
     */
    @Override
    public void set(Object object, Callback1<Throwable> callback) {
        document.set(db._value(object))
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        callback.invoke(task.getException());
                    }
                });
    }

    @Override
    public void set(Object object, FirestoreSetOptions opts, Callback1<Throwable> callback) {
        document.set(db._value(object), _opts(opts))
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        callback.invoke(task.getException());
                    }
                });
    }

    /**
     * Keys are turned into strings before conversion, so an Integer key 7 becomes the field "7"
     * and a null key becomes "null". Two keys with the same string form collapse into one entry,
     * and the later one in iteration order wins.
     */
    @Override
    public void update(Map<?, ?> map, Callback1<Throwable> callback) {
        Map<String, Object> input = new HashMap<>();
        for (Map.Entry<?, ?> ee : map.entrySet()) {
            Object key = ee.getKey();
            // A FirestoreFieldPath key throws before any write is issued, so nothing reaches the
            // SDK and the callback is never invoked.
            if (key instanceof FirestoreFieldPath) {
                throw new RuntimeException("FirestoreFieldPath objects in update are not supported in the Android library yet!");
            }
            input.put(String.valueOf(key), ee.getValue());
        }
        document.update(db._map(input))
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        callback.invoke(task.getException());
                    }
                });
    }

    @Override
    public void delete(Callback1<Throwable> callback) {
        document.delete()
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        callback.invoke(task.getException());
                    }
                });
    }

    /**
     * Unlike the write methods, the listener receives both a result and an error. On success it
     * gets the snapshot wrapper, or null if the task gave no result, with a null error. On failure
     * it gets a null snapshot and the task's exception.
     */
    @Override
    public void get(final FirestoreDocumentListener listener) {
        document.get()
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot dss = (DocumentSnapshot) task.getResult();
                            listener.onComplete(dss != null ? new AndroidFirestoreDocumentSnapshot(AndroidFirestoreDocument.this, dss) : null, null);
                        }
                        else {
                            listener.onComplete(null, task.getException());
                        }
                    }
                });
    }

    /**
     * The listener is called on every event the SDK pushes, with the SDK's exception passed
     * through unchanged. Calling remove on the returned wrapper stops those calls.
     */
    @Override
    public FirestoreListenerRegistration addSnapshotListener(final FirestoreDocumentListener listener) {
        ListenerRegistration registration = document.addSnapshotListener(new EventListener() {
                    @Override
                    public void onEvent(Object value, FirebaseFirestoreException exception) {
                        DocumentSnapshot documentSnapshot = (DocumentSnapshot) value;
                        listener.onComplete(documentSnapshot != null ? new AndroidFirestoreDocumentSnapshot(AndroidFirestoreDocument.this, documentSnapshot) : null, exception);
                    }
                });
        return new AndroidFirestoreListenerRegistration(registration);
    }

    /**
     * Maps the library options to SDK SetOptions with a fixed precedence: merge first, then the
     * string field list, then the field paths. For example, merge true with fields {"a"} gives a
     * full merge and ignores the list, while merge false with null fields falls through to
     * fieldPaths.
     */
    private SetOptions _opts(FirestoreSetOptions opts) {
        SetOptions _opts;
        if (opts.merge) {
            _opts = SetOptions.merge();
        }
        else if (opts.fields != null) {
            _opts = SetOptions.mergeFields(opts.fields);
        }
        else {
            List<FieldPath> paths = new ArrayList<>();
            for (FirestoreFieldPath path : opts.fieldPaths) {
                paths.add(_path(path));
            }
            _opts = SetOptions.mergeFieldPaths(paths);
        }
        return _opts;
    }

    /**
     * A path flagged documentId becomes the SDK's special document-ID path. Otherwise its names
     * become nested segments, so {"a","b"} addresses field b inside map a.
     */
    private FieldPath _path(FirestoreFieldPath path) {
        return path.documentId ?
                FieldPath.documentId() :
                FieldPath.of(path.fieldNames);
    }
}
