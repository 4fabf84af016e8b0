/*
 * Works out a collection's id, parent and child documents from its slash-separated path alone,
 * with no request to the server. add creates a document with a random id, writes the data to it
 * through set and hands the result to the callback.
 */
package com.jalbevio.commons.server.firebase.firestore;

import java.security.SecureRandom;
import java.util.Map;

import org.robovm.pods.Callback2;

/**
 * A collection over Firestore's REST interface; as a query it runs over all of its documents.
 */
class HeadlessFirestoreCollection extends HeadlessFirestoreQuery implements FirestoreCollection {
    /**
     * The 62 letters and digits that ids are drawn from.
     */
    private static final String ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    HeadlessFirestoreCollection(HeadlessFirestoreDatabase db, String path) {
        super(db, path);
    }

    @Override
    public String getId() {
        // A path without a slash is its own id; "users/u1/posts" gives "posts".
        return collectionPath.substring(collectionPath.lastIndexOf('/') + 1);
    }

    @Override
    public FirestoreDocument getParent() {
        int slash = collectionPath.lastIndexOf('/');
        // For "users/u1/posts" the parent is the document "users/u1"; a root path has no slash, so
        // the parent is null.
        return slash < 0 ? null : new HeadlessFirestoreDocument(db, collectionPath.substring(0, slash));
    }

    @Override
    public String getPath() {
        return collectionPath;
    }

    /** A new document with a random 20-character id, as the Firestore clients make. */
    @Override
    public FirestoreDocument document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARACTERS.charAt(random.nextInt(ID_CHARACTERS.length())));
        }
        return document(id.toString());
    }

    @Override
    public FirestoreDocument document(String documentPath) {
        return new HeadlessFirestoreDocument(db, collectionPath + "/" + documentPath);
    }

    @Override
    public void add(Map<String, Object> data, Callback2<FirestoreDocument, Throwable> callback) {
        FirestoreDocument document = document();
        // The callback gets the document only when set reports no error; otherwise it gets null
        // together with the error.
        document.set(data, error -> callback.invoke(error == null ? document : null, error));
    }

    @Override
    public void add(Object data, Callback2<FirestoreDocument, Throwable> callback) {
        FirestoreDocument document = document();
        document.set(data, error -> callback.invoke(error == null ? document : null, error));
    }
}
