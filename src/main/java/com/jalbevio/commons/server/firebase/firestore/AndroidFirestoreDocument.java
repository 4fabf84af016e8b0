package com.jalbevio.commons.server.firebase.firestore;

import com.google.android.gms.c.b_2;
import com.google.android.gms.c.f;
import com.google.firebase.firestore.c_2;
import com.google.firebase.firestore.d;
import com.google.firebase.firestore.e;
import com.google.firebase.firestore.g;
import com.google.firebase.firestore.j;
import com.google.firebase.firestore.n;
import com.google.firebase.firestore.s;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robovm.pods.Callback1;

/**
 * Adapts a Firestore document reference to the FirestoreDocument interface; every write reports
 * through a callback that receives the task's exception.
 */
class AndroidFirestoreDocument implements FirestoreDocument {

    private final c_2 document;
    final AndroidFirestoreDatabase db;

    AndroidFirestoreDocument(AndroidFirestoreDatabase db, c_2 document) {
        this.db = db;
        this.document = document;
    }

    @Override
    public FirestoreDatabase getDatabase() {
        return db;
    }

    @Override
    public String getId() {
        return document.c();
    }

    @Override
    public FirestoreCollection getParent() {
        return new AndroidFirestoreCollection(db, document.d());
    }

    @Override
    public String getPath() {
        return document.e();
    }

    @Override
    public FirestoreCollection collection(String path) {
        return new AndroidFirestoreCollection(db, document.a(path));
    }

    /**
     * Each set overload passes the map or object through the database's converter before writing,
     * then hands the task's exception to the callback when it completes.
     */
    @Override
    public void set(Map<String, Object> map, Callback1<Throwable> callback) {
        document
                .a(db._map(map))
                .a(new b_2() {
                    @Override
                    public void onComplete(f task) {
                        callback.invoke(task.d());
                    }
                });
    }

    @Override
    public void set(Map<String, Object> map, FirestoreSetOptions opts, Callback1<Throwable> callback) {
        document
                .a(db._map(map), _opts(opts))
                .a(new b_2() {
                    @Override
                    public void onComplete(f task) {
                        callback.invoke(task.d());
                    }
                });
    }

    @Override
    public void set(Object object, Callback1<Throwable> callback) {
        document
                .a(db._value(object))
                .a(new b_2() {
                    @Override
                    public void onComplete(f task) {
                        callback.invoke(task.d());
                    }
                });
    }

    @Override
    public void set(Object object, FirestoreSetOptions opts, Callback1<Throwable> callback) {
        document
                .a(db._value(object), _opts(opts))
                .a(new b_2() {
                    @Override
                    public void onComplete(f task) {
                        callback.invoke(task.d());
                    }
                });
    }

    @Override
    public void update(Map<?, ?> map, Callback1<Throwable> callback) {
        // Keys are turned into strings with String.valueOf, so a non-string key such as an Integer
        // 5 becomes the field name "5".
        Map<String, Object> input = new HashMap<>();
        for (Map.Entry<?, ?> ee : map.entrySet()) {
            Object key = ee.getKey();
            // FieldPath keys throw at once, before any write starts, so a map that mixes strings
            // and field paths writes nothing.
            if (key instanceof FirestoreFieldPath) {
                throw new RuntimeException("FirestoreFieldPath objects in update are not supported in the Android library yet!");
            }
            input.put(String.valueOf(key), ee.getValue());
        }
        document
                .b(db._map(input))
                .a(new b_2() {
                    @Override
                    public void onComplete(f task) {
                        callback.invoke(task.d());
                    }
                });
    }

    @Override
    public void delete(Callback1<Throwable> callback) {
        document
                .f()
                .a(new b_2() {
                    @Override
                    public void onComplete(f task) {
                        callback.invoke(task.d());
                    }
                });
    }

    @Override
    public void get(final FirestoreDocumentListener listener) {
        document
                .g()
                .a(new b_2() {
                    @Override
                    public void onComplete(f task) {
                        if (task.b()) {
                            d dss = (d) task.c();
                            listener.onComplete(dss != null ? new AndroidFirestoreDocumentSnapshot(AndroidFirestoreDocument.this, dss) : null, null);
                        }
                        else {
                            listener.onComplete(null, task.d());
                        }
                    }
                });
    }

    @Override
    public FirestoreListenerRegistration addSnapshotListener(final FirestoreDocumentListener listener) {
        n registration = document
                .a(new e() {
                    @Override
                    public void onEvent(Object value, j exception) {
                        d documentSnapshot = (d) value;
                        listener.onComplete(documentSnapshot != null ? new AndroidFirestoreDocumentSnapshot(AndroidFirestoreDocument.this, documentSnapshot) : null, exception);
                    }
                });
        // The returned wrapper is the only way to stop these events, so callers must keep it to
        // remove the listener.
        return new AndroidFirestoreListenerRegistration(registration);
    }

    /**
     * Merge wins over field lists, and fields win over field paths; if none is set, fieldPaths
     * must not be null or the loop throws.
     */
    private s _opts(FirestoreSetOptions opts) {
        s _opts;
        if (opts.merge) {
            _opts = s.c();
        }
        else if (opts.fields != null) {
            _opts = s.a(opts.fields);
        }
        else {
            List<g> paths = new ArrayList<>();
            for (FirestoreFieldPath path : opts.fieldPaths) {
                paths.add(_path(path));
            }
            _opts = s.b(paths);
        }
        return _opts;
    }

    /**
     * A documentId path maps to the document-ID sentinel and ignores fieldNames.
     */
    private g _path(FirestoreFieldPath path) {
        return path.documentId ?
                g.b() :
                g.a(path.fieldNames);
    }
}
