package com.jalbevio.commons.server.firebase.firestore;

/**
 * Desktop sentinels: HeadlessFirestoreDocument turns them into a removed field or a server-time
 * transform of its REST writes.
 */
class HeadlessFirestoreFieldValueImpl implements FirestoreFieldValueImpl {
    /**
     * HeadlessFirestoreDocument finds these by identity (==), so the exact constants must reach
     * set or update unchanged.
     */
    enum Sentinel {
        DELETE,
        SERVER_TIMESTAMP
    }

    @Override
    public Object delete() {
        return Sentinel.DELETE;
    }

    @Override
    public Object serverTimestamp() {
        return Sentinel.SERVER_TIMESTAMP;
    }
}
