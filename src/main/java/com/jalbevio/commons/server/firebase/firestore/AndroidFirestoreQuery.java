package com.jalbevio.commons.server.firebase.firestore;

import com.google.android.gms.c.b_2;
import com.google.android.gms.c.f;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.e;
import com.google.firebase.firestore.g;
import com.google.firebase.firestore.j;
import com.google.firebase.firestore.n;
import com.google.firebase.firestore.q;

/**
 * Wraps an immutable query; every filter, order or bound returns a new wrapper that shares the
 * same database.
 */
class AndroidFirestoreQuery implements FirestoreQuery {

    private final Query query;
    final AndroidFirestoreDatabase db;

    AndroidFirestoreQuery(AndroidFirestoreDatabase db, Query query) {
        this.db = db;
        this.query = query;
    }

    @Override
    public FirestoreDatabase getDatabase() {
        return db;
    }

    /**
     * Filter values go through the database converter first, so the same object types accepted by
     * set work here.
     */
    @Override
    public FirestoreQuery whereEqualTo(String field, Object value) {
        return _q(query.a(field, db._value(value)));
    }

    @Override
    public FirestoreQuery whereEqualTo(FirestoreFieldPath field, Object value) {
        return _q(query.a(_path(field), db._value(value)));
    }

    @Override
    public FirestoreQuery whereLessThan(String field, Object value) {
        return _q(query.b(field, db._value(value)));
    }

    @Override
    public FirestoreQuery whereLessThan(FirestoreFieldPath field, Object value) {
        return _q(query.b(_path(field), db._value(value)));
    }

    @Override
    public FirestoreQuery whereLessThanOrEqualTo(String field, Object value) {
        return _q(query.c(field, db._value(value)));
    }

    @Override
    public FirestoreQuery whereLessThanOrEqualTo(FirestoreFieldPath field, Object value) {
        return _q(query.c(_path(field), db._value(value)));
    }

    @Override
    public FirestoreQuery whereGreaterThan(String field, Object value) {
        return _q(query.d(field, db._value(value)));
    }

    @Override
    public FirestoreQuery whereGreaterThan(FirestoreFieldPath field, Object value) {
        return _q(query.d(_path(field), db._value(value)));
    }

    @Override
    public FirestoreQuery whereGreaterThanOrEqualTo(String field, Object value) {
        return _q(query.e(field, db._value(value)));
    }

    @Override
    public FirestoreQuery whereGreaterThanOrEqualTo(FirestoreFieldPath field, Object value) {
        return _q(query.e(_path(field), db._value(value)));
    }

    @Override
    public FirestoreQuery orderBy(String field) {
        return _q(query.b(field));
    }

    @Override
    public FirestoreQuery orderBy(FirestoreFieldPath field) {
        return _q(query.a(_path(field)));
    }

    @Override
    public FirestoreQuery orderBy(String field, Direction direction) {
        return _q(query.a(field, _dir(direction)));
    }

    @Override
    public FirestoreQuery orderBy(FirestoreFieldPath field, Direction direction) {
        return _q(query.a(_path(field), _dir(direction)));
    }

    /**
     * The limit is passed straight through; no range check is made here.
     */
    @Override
    public FirestoreQuery limit(long limit) {
        return _q(query.a(limit));
    }

    /**
     * The snapshot must come from this Android adapter, or the cast throws ClassCastException.
     */
    @Override
    public FirestoreQuery startAt(FirestoreDocumentSnapshot snapshot) {
        AndroidFirestoreDocumentSnapshot docSnapshot = (AndroidFirestoreDocumentSnapshot) snapshot;
        return _q(query.a(docSnapshot.snapshot));
    }

    @Override
    public FirestoreQuery startAt(Object... values) {
        return _q(query.a(new Object[]{db._value(values)}));
    }

    @Override
    public FirestoreQuery startAfter(FirestoreDocumentSnapshot snapshot) {
        AndroidFirestoreDocumentSnapshot docSnapshot = (AndroidFirestoreDocumentSnapshot) snapshot;
        return _q(query.b(docSnapshot.snapshot));
    }

    @Override
    public FirestoreQuery startAfter(Object... values) {
        return _q(query.b(db._value(values)));
    }

    @Override
    public FirestoreQuery endBefore(FirestoreDocumentSnapshot snapshot) {
        AndroidFirestoreDocumentSnapshot docSnapshot = (AndroidFirestoreDocumentSnapshot) snapshot;
        return _q(query.c(docSnapshot.snapshot));
    }

    @Override
    public FirestoreQuery endBefore(Object... values) {
        return _q(query.c(db._value(values)));
    }

    @Override
    public FirestoreQuery endAt(FirestoreDocumentSnapshot snapshot) {
        AndroidFirestoreDocumentSnapshot docSnapshot = (AndroidFirestoreDocumentSnapshot) snapshot;
        return _q(query.d(docSnapshot.snapshot));
    }

    @Override
    public FirestoreQuery endAt(Object... values) {
        return _q(query.d(db._value(values)));
    }

    @Override
    public void get(final FirestoreQueryListener listener) {
        query
                .f()
                .a(new b_2() {
                    @Override
                    public void onComplete(final f task) {
                        if (task.b()) {
                            q snapshot = (q) task.c();
                            listener.onComplete(snapshot != null ? new AndroidFirestoreQuerySnapshot(AndroidFirestoreQuery.this, snapshot) : null, null);
                        }
                        else {
                            listener.onComplete(null, task.d());
                        }
                    }
                });
    }

    @Override
    public FirestoreListenerRegistration addSnapshotListener(final FirestoreQueryListener listener) {
        n registration = query
                .a(new e() {
                    @Override
                    public void onEvent(final Object value, final j exception) {
                        q snapshot = (q) value;
                        listener.onComplete(snapshot != null ? new AndroidFirestoreQuerySnapshot(AndroidFirestoreQuery.this, snapshot) : null, exception);
                    }
                });
        return new AndroidFirestoreListenerRegistration(registration);
    }

    /**
     * A fresh wrapper keeps this instance unchanged, so a base query can be reused for different
     * chains.
     */
    private FirestoreQuery _q(Query query) {
        return new AndroidFirestoreQuery(db, query);
    }

    private g _path(FirestoreFieldPath path) {
        return path.documentId ?
                g.b() :
                g.a(path.fieldNames);
    }

    /**
     * Any direction other than ASCENDING, including null, maps to descending.
     */
    private Query.Direction _dir(Direction direction) {
        return direction == Direction.ASCENDING ?
                Query.Direction.ASCENDING :
                Query.Direction.DESCENDING;
    }
}
