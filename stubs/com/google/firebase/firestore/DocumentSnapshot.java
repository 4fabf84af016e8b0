// Stand-in for Cloud Firestore's DocumentSnapshot (not served by Maven Central): a document's data
// when it was read.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public String getId() {
        return reference.getId();
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        // Gives the stored map itself, so changing it changes the in-memory document; the
        // Firestore SDK returns a new map instead.
        return data;
    }

    public boolean contains(String field) {
        return data != null && FieldPath.fromDotted(field).isIn(data);
    }

    public Object get(String field) {
        return data == null ? null : FieldPath.fromDotted(field).valueIn(getId(), data);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    public Double getDouble(String field) {
        Number value = (Number) get(field);
        return value == null ? null : value.doubleValue();
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Long getLong(String field) {
        Number value = (Number) get(field);
        return value == null ? null : value.longValue();
    }

    public DocumentReference getReference() {
        return reference;
    }
}
