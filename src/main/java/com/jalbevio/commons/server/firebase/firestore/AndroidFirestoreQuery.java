/*
 * Builds Firestore queries over an Android SDK Query by wrapping each refinement in a new
 * AndroidFirestoreQuery that shares the same db. Filter and cursor values pass through db._value
 * before reaching the SDK. Private helpers translate field paths and sort directions, and cursors
 * taken from a document snapshot unwrap it to the SDK object. Running the query, once or as a live
 * listener, wraps each SDK QuerySnapshot in an AndroidFirestoreQuerySnapshot that links back to
 * this query.
 */
package com.jalbevio.commons.server.firebase.firestore;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.List;

class AndroidFirestoreQuery implements FirestoreQuery {

    /**
     * The SDK query this wrapper represents; refinements leave it untouched and return a new
     * wrapper instead.
     */
    private final Query query;
    /**
     * Package-visible so AndroidFirestoreQuerySnapshot can give the documents it creates the same
     * database.
     */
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
     * Every where method follows this pattern: db._value converts the value, the SDK builds a
     * narrower query, and _q wraps it. So in a chain such as whereEqualTo(...).limit(10), each
     * call returns a new object and the earlier one stays usable.
     */
    @Override
    public FirestoreQuery whereEqualTo(String field, Object value) {
        return _q(query.whereEqualTo(field, db._value(value)));
    }

    /**
     * The field-path overloads differ only in translating the path with _path, which also lets a
     * query filter on the document ID.
     */
    @Override
    public FirestoreQuery whereEqualTo(FirestoreFieldPath field, Object value) {
        return _q(query.whereEqualTo(_path(field), db._value(value)));
    }

    @Override
    public FirestoreQuery whereLessThan(String field, Object value) {
        return _q(query.whereLessThan(field, db._value(value)));
    }

    @Override
    public FirestoreQuery whereLessThan(FirestoreFieldPath field, Object value) {
        return _q(query.whereLessThan(_path(field), db._value(value)));
    }

    @Override
    public FirestoreQuery whereLessThanOrEqualTo(String field, Object value) {
        return _q(query.whereLessThanOrEqualTo(field, db._value(value)));
    }

    @Override
    public FirestoreQuery whereLessThanOrEqualTo(FirestoreFieldPath field, Object value) {
        return _q(query.whereLessThanOrEqualTo(_path(field), db._value(value)));
    }

    @Override
    public FirestoreQuery whereGreaterThan(String field, Object value) {
        return _q(query.whereGreaterThan(field, db._value(value)));
    }

    @Override
    public FirestoreQuery whereGreaterThan(FirestoreFieldPath field, Object value) {
        return _q(query.whereGreaterThan(_path(field), db._value(value)));
    }

    @Override
    public FirestoreQuery whereGreaterThanOrEqualTo(String field, Object value) {
        return _q(query.whereGreaterThanOrEqualTo(field, db._value(value)));
    }

    @Override
    public FirestoreQuery whereGreaterThanOrEqualTo(FirestoreFieldPath field, Object value) {
        return _q(query.whereGreaterThanOrEqualTo(_path(field), db._value(value)));
    }

    @Override
    public FirestoreQuery orderBy(String field) {
        return _q(query.orderBy(field));
    }

    @Override
    public FirestoreQuery orderBy(FirestoreFieldPath field) {
        return _q(query.orderBy(_path(field)));
    }

    @Override
    public FirestoreQuery orderBy(String field, Direction direction) {
        return _q(query.orderBy(field, _dir(direction)));
    }

    @Override
    public FirestoreQuery orderBy(FirestoreFieldPath field, Direction direction) {
        return _q(query.orderBy(_path(field), _dir(direction)));
    }

    @Override
    public FirestoreQuery limit(long limit) {
        return _q(query.limit(limit));
    }

    /**
     * The argument must be an AndroidFirestoreDocumentSnapshot, such as the ones produced by this
     * package's get and listener methods; any other implementation fails the cast with
     * ClassCastException.
     */
    @Override
    public FirestoreQuery startAt(FirestoreDocumentSnapshot snapshot) {
        AndroidFirestoreDocumentSnapshot docSnapshot = (AndroidFirestoreDocumentSnapshot) snapshot;
        return _q(query.startAt(docSnapshot.snapshot));
    }

    /**
     * The whole varargs array is converted in one call, and the cast means db._value must return a
     * List for it. That list's elements become the SDK cursor values in the same order.
     */
    @Override
    public FirestoreQuery startAt(Object... values) {
        return _q(query.startAt(((List<?>) db._value(values)).toArray()));
    }

    /**
     * startAfter, endBefore and endAt repeat the startAt unwrapping and have the same cast
     * requirement.
     */
    @Override
    public FirestoreQuery startAfter(FirestoreDocumentSnapshot snapshot) {
        AndroidFirestoreDocumentSnapshot docSnapshot = (AndroidFirestoreDocumentSnapshot) snapshot;
        return _q(query.startAfter(docSnapshot.snapshot));
    }

    @Override
    public FirestoreQuery startAfter(Object... values) {
        return _q(query.startAfter(((List<?>) db._value(values)).toArray()));
    }

    @Override
    public FirestoreQuery endBefore(FirestoreDocumentSnapshot snapshot) {
        AndroidFirestoreDocumentSnapshot docSnapshot = (AndroidFirestoreDocumentSnapshot) snapshot;
        return _q(query.endBefore(docSnapshot.snapshot));
    }

    @Override
    public FirestoreQuery endBefore(Object... values) {
        return _q(query.endBefore(((List<?>) db._value(values)).toArray()));
    }

    @Override
    public FirestoreQuery endAt(FirestoreDocumentSnapshot snapshot) {
        AndroidFirestoreDocumentSnapshot docSnapshot = (AndroidFirestoreDocumentSnapshot) snapshot;
        return _q(query.endAt(docSnapshot.snapshot));
    }

    @Override
    public FirestoreQuery endAt(Object... values) {
        return _q(query.endAt(((List<?>) db._value(values)).toArray()));
    }

    /**
     * Runs the query once. The listener gets the wrapped snapshot with a null error on success, or
     * a null snapshot with the task's exception on failure.
     */
    @Override
    public void get(final FirestoreQueryListener listener) {
        query.get()
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(final Task task) {
                        if (task.isSuccessful()) {
                            QuerySnapshot snapshot = (QuerySnapshot) task.getResult();
                            listener.onComplete(snapshot != null ? new AndroidFirestoreQuerySnapshot(AndroidFirestoreQuery.this, snapshot) : null, null);
                        }
                        else {
                            listener.onComplete(null, task.getException());
                        }
                    }
                });
    }

    /**
     * Live variant: each SDK event is forwarded with its value wrapped and its exception
     * unchanged, until the returned registration is removed.
     */
    @Override
    public FirestoreListenerRegistration addSnapshotListener(final FirestoreQueryListener listener) {
        ListenerRegistration registration = query.addSnapshotListener(new EventListener() {
                    @Override
                    public void onEvent(final Object value, final FirebaseFirestoreException exception) {
                        QuerySnapshot snapshot = (QuerySnapshot) value;
                        listener.onComplete(snapshot != null ? new AndroidFirestoreQuerySnapshot(AndroidFirestoreQuery.this, snapshot) : null, exception);
                    }
                });
        return new AndroidFirestoreListenerRegistration(registration);
    }

    /**
     * Common factory for every refinement, so db stays shared across the whole chain.
     */
    private FirestoreQuery _q(Query query) {
        return new AndroidFirestoreQuery(db, query);
    }

    /**
     * Same translation as in AndroidFirestoreDocument: documentId selects the special ID path, and
     * otherwise fieldNames form a nested path.
     */
    private FieldPath _path(FirestoreFieldPath path) {
        return path.documentId ?
                FieldPath.documentId() :
                FieldPath.of(path.fieldNames);
    }

    /**
     * Only ASCENDING maps to ascending; any other value, null included, sorts descending.
     */
    private Query.Direction _dir(Direction direction) {
        return direction == Direction.ASCENDING ?
                Query.Direction.ASCENDING :
                Query.Direction.DESCENDING;
    }
}
