package com.jalbevio.commons.server.firebase.firestore;

import com.google.firebase.firestore.h;

/**
 * Supplies the platform's sentinel values for field deletion and server timestamps.
 */
class AndroidFirestoreFieldValueImpl implements FirestoreFieldValueImpl {
    @Override
    public Object delete() {
        return h.a();
    }

    @Override
    public Object serverTimestamp() {
        return h.b();
    }
}
