/*
 * Gives read access to one fetched document by delegating field lookups to the Android SDK
 * snapshot. It keeps a link to the AndroidFirestoreDocument it came from, whose db performs typed
 * conversion.
 */
package com.jalbevio.commons.server.firebase.firestore;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.Map;

class AndroidFirestoreDocumentSnapshot implements FirestoreDocumentSnapshot {

    /**
     * Package-visible so AndroidFirestoreQuery can pass the raw SDK snapshot to cursor methods
     * such as startAt.
     */
    final DocumentSnapshot snapshot;
    private final AndroidFirestoreDocument document;

    AndroidFirestoreDocumentSnapshot(AndroidFirestoreDocument document, DocumentSnapshot snapshot) {
        this.document = document;
        this.snapshot = snapshot;
    }

    @Override
    public String getId() {
        return snapshot.getId();
    }

    @Override
    public boolean exists() {
        return snapshot.exists();
    }

    /**
     * Returns null, not an empty map, for a document that does not exist.
     */
    @Override
    public Map<String, Object> getData() {
        return exists() ? snapshot.getData() : null;
    }

    /**
     * Converts the raw data map through the owning document's db. For a missing document it
     * returns null without calling the converter.
     */
    @Override
    public <T> T toObject(Class<T> valueType) {
        return exists() ? document.db._type(getData(), valueType) : null;
    }

    @Override
    public boolean contains(String field) {
        return snapshot.contains(field);
    }

    @Override
    public Object get(String field) {
        return snapshot.get(field);
    }

    @Override
    public Boolean getBoolean(String field) {
        return snapshot.getBoolean(field);
    }

    @Override
    public Double getDouble(String field) {
        return snapshot.getDouble(field);
    }

    @Override
    public String getString(String field) {
        return snapshot.getString(field);
    }

    @Override
    public Long getLong(String field) {
        return snapshot.getLong(field);
    }

    @Override
    public FirestoreDocument getDocument() {
        return document;
    }
}
