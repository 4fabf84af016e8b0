// Stand-in for Cloud Firestore's FieldValue (not served by Maven Central): markers that a write
// turns into a removed field or the time of the write.
package com.google.firebase.firestore;

public final class FieldValue {
    private static final FieldValue DELETE = new FieldValue();
    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue delete() {
        return DELETE;
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }

    boolean isDelete() {
        return this == DELETE;
    }
}
