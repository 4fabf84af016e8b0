/*
 * Supplies the Android SDK's sentinel values for deleting a field and for a server-set timestamp,
 * returned as plain Object to match FirestoreFieldValueImpl.
 */
package com.jalbevio.commons.server.firebase.firestore;

import com.google.firebase.firestore.FieldValue;

class AndroidFirestoreFieldValueImpl implements FirestoreFieldValueImpl {
    @Override
    public Object delete() {
        return FieldValue.delete();
    }

    @Override
    public Object serverTimestamp() {
        return FieldValue.serverTimestamp();
    }
}
