/*
 * Converts a REST document's fields once, in the constructor, through the database's data
 * conversion, and answers every accessor from that map; the typed getters cast the stored value.
 */
package com.jalbevio.commons.server.firebase.firestore;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * A document as read over REST; a null document does not exist.
 */
class HeadlessFirestoreDocumentSnapshot implements FirestoreDocumentSnapshot {

    private final HeadlessFirestoreDocument document;
    private final Map<String, Object> data;

    HeadlessFirestoreDocumentSnapshot(HeadlessFirestoreDocument document, JsonObject json) {
        this.document = document;
        // A null json, as in the 404 case of a document get, leaves data null, so exists is false
        // and every field getter returns null.
        this.data = json == null ? null : document.db.data(json.get("fields"));
    }

    @Override
    public FirestoreDocument getDocument() {
        return document;
    }

    @Override
    public String getId() {
        return document.getId();
    }

    @Override
    public boolean exists() {
        return data != null;
    }

    @Override
    public Map<String, Object> getData() {
        return data;
    }

    @Override
    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    @Override
    public boolean contains(String field) {
        return data != null && data.containsKey(field);
    }

    @Override
    public String getString(String field) {
        return (String) get(field);
    }

    @Override
    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    @Override
    public Double getDouble(String field) {
        // Any Number is accepted and converted; a value that is not a number throws
        // ClassCastException.
        Number value = (Number) get(field);
        return value == null ? null : value.doubleValue();
    }

    @Override
    public Long getLong(String field) {
        Number value = (Number) get(field);
        // longValue truncates toward zero, so a stored 2.7 comes back as 2.
        return value == null ? null : value.longValue();
    }

    @Override
    public <T> T toObject(Class<T> type) {
        return document.db._type(data, type);
    }
}
