/*
 * Holds one query result. The constructor wraps every SDK DocumentSnapshot up front, pairing each
 * with a new AndroidFirestoreDocument on the query's db. getDocuments, iterator and toObjects then
 * read that list, while size and isEmpty ask the SDK snapshot directly.
 */
package com.jalbevio.commons.server.firebase.firestore;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class AndroidFirestoreQuerySnapshot implements FirestoreQuerySnapshot {

    private final AndroidFirestoreQuery query;
    private final QuerySnapshot snapshot;
    /**
     * Built once in the constructor in SDK order. getDocuments hands out this same list, so
     * iterator and toObjects see any change a caller makes to it.
     */
    private final List<FirestoreDocumentSnapshot> documents;

    AndroidFirestoreQuerySnapshot(AndroidFirestoreQuery query, QuerySnapshot snapshot) {
        this.query = query;
        this.snapshot = snapshot;
        this.documents = new ArrayList<>();
        for (DocumentSnapshot ds : snapshot.getDocuments()) {
            // Each document gets its own wrapper built from its reference, so getDocument on a
            // result works without the caller looking the document up again.
            documents.add(new AndroidFirestoreDocumentSnapshot(
                    new AndroidFirestoreDocument(query.db, ds.getReference()),
                    ds));
        }
    }

    @Override
    public List<FirestoreDocumentSnapshot> getDocuments() {
        return documents;
    }

    @Override
    public FirestoreQuery getQuery() {
        return query;
    }

    @Override
    public boolean isEmpty() {
        return snapshot.isEmpty();
    }

    @Override
    public Iterator<FirestoreDocumentSnapshot> iterator() {
        return documents.iterator();
    }

    @Override
    public int size() {
        return snapshot.size();
    }

    /**
     * Returns one converted object per document, in list order; a document whose snapshot reports
     * it does not exist contributes null.
     */
    @Override
    public <T> List<T> toObjects(Class<T> valueType) {
        List<T> objects = new ArrayList<>();
        for (FirestoreDocumentSnapshot snapshot : documents) {
            objects.add(snapshot.toObject(valueType));
        }
        return objects;
    }
}
