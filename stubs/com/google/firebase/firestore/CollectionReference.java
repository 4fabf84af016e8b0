// Stand-in for Cloud Firestore's CollectionReference (not served by Maven Central): the documents
// directly under a path of the in-process database.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public String getId() {
        return collectionPath.substring(collectionPath.lastIndexOf('/') + 1);
    }

    public DocumentReference getParent() {
        int slash = collectionPath.lastIndexOf('/');
        return slash < 0 ? null : new DocumentReference(firestore, collectionPath.substring(0, slash));
    }

    public String getPath() {
        return collectionPath;
    }

    public DocumentReference document() {
        return document(FirebaseFirestore.autoId());
    }

    /**
     * Any path is accepted here, such as "a/b", which ends at a collection, while Firestore throws
     * IllegalArgumentException for a path that does not name a document.
     */
    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, collectionPath + "/" + documentPath);
    }

    public Task<DocumentReference> add(Object data) {
        DocumentReference document = document();
        Task<Void> written = document.set(data);
        return written.isSuccessful() ? Tasks.forResult(document) : Tasks.forException(written.getException());
    }
}
