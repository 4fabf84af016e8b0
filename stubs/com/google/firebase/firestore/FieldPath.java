// Stand-in for Cloud Firestore's FieldPath (not served by Maven Central): a field of a document,
// nested maps by segment, or the document's id.
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class FieldPath {
    private static final FieldPath DOCUMENT_ID = new FieldPath(null);
    final List<String> segments;

    private FieldPath(List<String> segments) {
        this.segments = segments;
    }

    public static FieldPath of(String... fieldNames) {
        return new FieldPath(Arrays.asList(fieldNames));
    }

    public static FieldPath documentId() {
        return DOCUMENT_ID;
    }

    static FieldPath fromDotted(String field) {
        // Empty segments are kept, where the client rejects a path like a..b.
        return of(field.split("\\."));
    }

    /** The value of this field in a document's data (null when absent). */
    Object valueIn(String id, Map<String, Object> data) {
        if (segments == null) {
            return id;
        }
        Object value = data;
        for (String segment : segments) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(segment);
        }
        return value;
    }

    boolean isIn(Map<String, Object> data) {
        Object value = data;
        for (String segment : segments) {
            if (!(value instanceof Map) || !((Map<?, ?>) value).containsKey(segment)) {
                return false;
            }
            value = ((Map<?, ?>) value).get(segment);
        }
        return true;
    }
}
