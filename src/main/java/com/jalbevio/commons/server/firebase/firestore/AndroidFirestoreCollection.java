/*
 * Wraps a Firestore CollectionReference so callers work with FirestoreCollection and
 * FirestoreDocument rather than SDK types. Query behaviour comes from AndroidFirestoreQuery, which
 * receives the same reference. Each document returned is a new AndroidFirestoreDocument bound to
 * the same database wrapper, db.
 */
package com.jalbevio.commons.server.firebase.firestore;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;

import java.util.Map;

import org.robovm.pods.Callback2;

class AndroidFirestoreCollection extends AndroidFirestoreQuery implements FirestoreCollection {

    private final CollectionReference collection;

    AndroidFirestoreCollection(AndroidFirestoreDatabase database, CollectionReference collectionReference) {
        super(database, collectionReference);
        this.collection = collectionReference;
    }

    @Override
    public String getId() {
        return collection.getId();
    }

    @Override
    public FirestoreDocument getParent() {
        DocumentReference parent = collection.getParent();
        // A collection at the root has no parent document, so null is returned for it.
        return parent == null ? null : new AndroidFirestoreDocument(db, parent);
    }

    @Override
    public String getPath() {
        return collection.getPath();
    }

    @Override
    public FirestoreDocument document() {
        // The SDK picks a new random document ID here, and nothing is written until that document
        // is set.
        return new AndroidFirestoreDocument(db, collection.document());
    }

    @Override
    public FirestoreDocument document(String documentPath) {
        return new AndroidFirestoreDocument(db, collection.document(documentPath));
    }

    @Override
    public void add(Map<String, Object> data, final Callback2<FirestoreDocument, Throwable> callback) {
        // Data is first passed through db._map so that only plain maps, lists and scalars reach
        // the SDK. The callback is called without a null check and gets either the new document or
        // the task's exception.
        collection.add(db._map(data)).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DocumentReference ref = task.getResult();
                FirestoreDocument document = ref == null ? null : new AndroidFirestoreDocument(db, ref);
                callback.invoke(document, null);
            } else
                callback.invoke(null, task.getException());
        });
    }

    @Override
    public void add(Object data, final Callback2<FirestoreDocument, Throwable> callback) {
        // Works like the map overload, except that any object is first converted through
        // db._value.
        collection.add(db._value(data)).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DocumentReference ref = task.getResult();
                FirestoreDocument document = ref == null ? null : new AndroidFirestoreDocument(db, ref);
                callback.invoke(document, null);
            } else
                callback.invoke(null, task.getException());
        });
    }

}
