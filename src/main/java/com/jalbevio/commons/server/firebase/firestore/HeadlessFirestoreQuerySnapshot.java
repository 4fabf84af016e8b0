/*
 * Holds a finished query's documents in the order runQuery returned them, together with the query
 * that produced them; size, emptiness and iteration all read that one list, and toObjects maps
 * each snapshot through its own toObject.
 */
package com.jalbevio.commons.server.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The documents a REST query returned.
 */
class HeadlessFirestoreQuerySnapshot implements FirestoreQuerySnapshot {

    private final FirestoreQuery query;
    private final List<FirestoreDocumentSnapshot> documents;

    HeadlessFirestoreQuerySnapshot(FirestoreQuery query, List<FirestoreDocumentSnapshot> documents) {
        this.query = query;
        // The list is stored as given, not copied, and getDocuments returns that same list.
        this.documents = documents;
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
        return documents.isEmpty();
    }

    @Override
    public int size() {
        return documents.size();
    }

    @Override
    public Iterator<FirestoreDocumentSnapshot> iterator() {
        return documents.iterator();
    }

    @Override
    public <T> List<T> toObjects(Class<T> type) {
        // A new list on each call, with the same order and length as the documents.
        List<T> objects = new ArrayList<>();
        for (FirestoreDocumentSnapshot document : documents) {
            objects.add(document.toObject(type));
        }
        return objects;
    }
}
