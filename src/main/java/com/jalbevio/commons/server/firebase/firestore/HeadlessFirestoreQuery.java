/*
 * Builds a runQuery structured query as a JSON tree and posts it against the collection's parent.
 * Builder calls copy the tree and change the copy, so a query can be branched. Filters collect in
 * one AND composite and orders in an orderBy list. Cursors take their field names from that list
 * at the moment they are set, so orderBy must come before startAt or endAt. get turns each
 * returned document into a snapshot with its own document object and hands the list to the
 * listener as a query snapshot.
 */
package com.jalbevio.commons.server.firebase.firestore;

import com.jalbevio.commons.server.ServerError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A query over Firestore's REST interface (runQuery with a structured query). Each builder method
 * returns a new query.
 */
class HeadlessFirestoreQuery implements FirestoreQuery {

    final HeadlessFirestoreDatabase db;
    final String collectionPath;
    /**
     * After the public constructor adds from, this tree is never changed, because with works on a
     * deep copy.
     */
    private final JsonObject query;

    HeadlessFirestoreQuery(HeadlessFirestoreDatabase db, String collectionPath) {
        this(db, collectionPath, new JsonObject());
        JsonObject from = new JsonObject();
        // from names only the last path segment, so users/u1/posts gives posts; get supplies the
        // parent path.
        from.addProperty("collectionId", collectionPath.substring(collectionPath.lastIndexOf('/') + 1));
        JsonArray froms = new JsonArray();
        froms.add(from);
        query.add("from", froms);
    }

    private HeadlessFirestoreQuery(HeadlessFirestoreDatabase db, String collectionPath, JsonObject query) {
        this.db = db;
        this.collectionPath = collectionPath;
        this.query = query;
    }

    private FirestoreQuery with(Consumer<JsonObject> change) {
        // The deep copy leaves this query's tree unchanged, so queries derived from the same base
        // do not see each other's filters.
        JsonObject changed = query.deepCopy();
        change.accept(changed);
        return new HeadlessFirestoreQuery(db, collectionPath, changed);
    }

    private static JsonObject field(String fieldPath) {
        JsonObject field = new JsonObject();
        field.addProperty("fieldPath", fieldPath);
        return field;
    }

    private static String fieldPath(FirestoreFieldPath fieldPath) {
        return fieldPath.documentId ? "__name__" : String.join(".", fieldPath.fieldNames);
    }

    /** A cursor or filter value; the document id field takes the document's resource name. */
    private JsonObject value(String fieldPath, Object value) {
        // Fields other than __name__ use the database's value encoding; a document id becomes a
        // referenceValue for collectionPath/id.
        if (!fieldPath.equals("__name__")) return db.value(value);
        JsonObject reference = new JsonObject();
        reference.addProperty("referenceValue", db.name(collectionPath + "/" + value));
        return reference;
    }

    private FirestoreQuery where(String fieldPath, String op, Object value) {
        JsonObject fieldFilter = new JsonObject();
        fieldFilter.add("field", field(fieldPath));
        fieldFilter.addProperty("op", op);
        fieldFilter.add("value", value(fieldPath, value));
        JsonObject filter = new JsonObject();
        filter.add("fieldFilter", fieldFilter);
        // The first filter creates the AND composite and later ones append to it, so
        // whereEqualTo(a, 1).whereLessThan(b, 2) gives one composite with two field filters.
        return with(q -> {
            if (!q.has("where")) {
                JsonObject composite = new JsonObject();
                composite.addProperty("op", "AND");
                composite.add("filters", new JsonArray());
                q.add("where", new JsonObject());
                q.getAsJsonObject("where").add("compositeFilter", composite);
            }
            q.getAsJsonObject("where").getAsJsonObject("compositeFilter").getAsJsonArray("filters").add(filter);
        });
    }

    private FirestoreQuery cursor(String key, boolean before, Object... values) {
        JsonArray cursorValues = new JsonArray();
        // Cursor values pair with orderBy entries by position; values beyond the ordered fields
        // get the empty path and so the ordinary value encoding.
        JsonArray orderBy = query.has("orderBy") ? query.getAsJsonArray("orderBy") : new JsonArray();
        for (int i = 0; i < values.length; i++) {
            String fieldPath = i < orderBy.size() ? orderBy.get(i).getAsJsonObject().getAsJsonObject("field").get("fieldPath").getAsString() : "";
            cursorValues.add(value(fieldPath, values[i]));
        }
        JsonObject cursor = new JsonObject();
        cursor.add("values", cursorValues);
        // before true places the cursor just before the values, so startAt includes them and
        // endBefore excludes them; false gives startAfter and endAt.
        cursor.addProperty("before", before);
        // A later call with the same key replaces the earlier cursor.
        return with(q -> q.add(key, cursor));
    }

    /** A snapshot as cursor: its values of the ordered fields. */
    private FirestoreQuery cursor(String key, boolean before, FirestoreDocumentSnapshot document) {
        List<Object> values = new ArrayList<>();
        // Without any orderBy the snapshot yields no values, and the cursor is empty.
        if (query.has("orderBy")) {
            for (JsonElement order : query.getAsJsonArray("orderBy")) {
                String fieldPath = order.getAsJsonObject().getAsJsonObject("field").get("fieldPath").getAsString();
                // __name__ takes the snapshot's id, which value then wraps as a reference.
                values.add(fieldPath.equals("__name__") ? document.getId() : document.get(fieldPath));
            }
        }
        return cursor(key, before, values.toArray());
    }

    @Override
    public FirestoreQuery whereLessThan(String field, Object value) {
        return where(field, "LESS_THAN", value);
    }

    @Override
    public FirestoreQuery whereLessThan(FirestoreFieldPath fieldPath, Object value) {
        return where(fieldPath(fieldPath), "LESS_THAN", value);
    }

    @Override
    public FirestoreQuery whereLessThanOrEqualTo(String field, Object value) {
        return where(field, "LESS_THAN_OR_EQUAL", value);
    }

    @Override
    public FirestoreQuery whereLessThanOrEqualTo(FirestoreFieldPath fieldPath, Object value) {
        return where(fieldPath(fieldPath), "LESS_THAN_OR_EQUAL", value);
    }

    @Override
    public FirestoreQuery whereEqualTo(String field, Object value) {
        return where(field, "EQUAL", value);
    }

    @Override
    public FirestoreQuery whereEqualTo(FirestoreFieldPath fieldPath, Object value) {
        return where(fieldPath(fieldPath), "EQUAL", value);
    }

    @Override
    public FirestoreQuery whereGreaterThan(String field, Object value) {
        return where(field, "GREATER_THAN", value);
    }

    @Override
    public FirestoreQuery whereGreaterThan(FirestoreFieldPath fieldPath, Object value) {
        return where(fieldPath(fieldPath), "GREATER_THAN", value);
    }

    @Override
    public FirestoreQuery whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, "GREATER_THAN_OR_EQUAL", value);
    }

    @Override
    public FirestoreQuery whereGreaterThanOrEqualTo(FirestoreFieldPath fieldPath, Object value) {
        return where(fieldPath(fieldPath), "GREATER_THAN_OR_EQUAL", value);
    }

    @Override
    public FirestoreQuery orderBy(String field) {
        // Ascending is the default direction.
        return orderBy(field, Direction.ASCENDING);
    }

    @Override
    public FirestoreQuery orderBy(FirestoreFieldPath fieldPath) {
        return orderBy(fieldPath(fieldPath), Direction.ASCENDING);
    }

    @Override
    public FirestoreQuery orderBy(String field, Direction direction) {
        JsonObject order = new JsonObject();
        order.add("field", field(field));
        // The enum constant's name is sent as is, for example ASCENDING.
        order.addProperty("direction", direction.name());
        return with(q -> {
            // Orders append in call order, which is also the order that cursor values follow.
            if (!q.has("orderBy")) q.add("orderBy", new JsonArray());
            q.getAsJsonArray("orderBy").add(order);
        });
    }

    @Override
    public FirestoreQuery orderBy(FirestoreFieldPath fieldPath, Direction direction) {
        return orderBy(fieldPath(fieldPath), direction);
    }

    @Override
    public FirestoreQuery limit(long limit) {
        // A second limit call overwrites the first.
        return with(q -> q.addProperty("limit", limit));
    }

    @Override
    public FirestoreQuery startAt(FirestoreDocumentSnapshot document) {
        return cursor("startAt", true, document);
    }

    @Override
    public FirestoreQuery startAt(Object... values) {
        return cursor("startAt", true, values);
    }

    @Override
    public FirestoreQuery startAfter(FirestoreDocumentSnapshot document) {
        return cursor("startAt", false, document);
    }

    @Override
    public FirestoreQuery startAfter(Object... values) {
        return cursor("startAt", false, values);
    }

    @Override
    public FirestoreQuery endAt(FirestoreDocumentSnapshot document) {
        return cursor("endAt", false, document);
    }

    @Override
    public FirestoreQuery endAt(Object... values) {
        return cursor("endAt", false, values);
    }

    @Override
    public FirestoreQuery endBefore(FirestoreDocumentSnapshot document) {
        return cursor("endAt", true, document);
    }

    @Override
    public FirestoreQuery endBefore(Object... values) {
        return cursor("endAt", true, values);
    }

    @Override
    public void get(FirestoreQueryListener listener) {
        JsonObject body = new JsonObject();
        body.add("structuredQuery", query);
        // runQuery goes to the parent of the collection, so users/u1/posts gives users/u1 and a
        // top-level collection gives the empty path.
        String parent = collectionPath.contains("/") ? collectionPath.substring(0, collectionPath.lastIndexOf('/')) : "";
        db.api().runQuery(db.url(parent), body, db.auth()).enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                if (!response.isSuccessful()) {
                    // An HTTP error ends the call with a ServerError and no snapshot.
                    listener.onComplete(null, new ServerError(response.code(), response.errorBody()));
                    return;
                }
                List<FirestoreDocumentSnapshot> documents = new ArrayList<>();
                // Each resource name is cut by the length of this prefix, which turns it back into
                // a database-relative path like the one HeadlessFirestoreDocument holds.
                String prefix = db.name("");
                for (JsonElement result : response.body()) {
                    JsonObject document = result.getAsJsonObject().getAsJsonObject("document");
                    // Entries without a document are skipped, so an empty result still gives an
                    // empty snapshot.
                    if (document != null) {
                        String path = document.get("name").getAsString().substring(prefix.length());
                        documents.add(new HeadlessFirestoreDocumentSnapshot(new HeadlessFirestoreDocument(db, path), document));
                    }
                }
                listener.onComplete(new HeadlessFirestoreQuerySnapshot(HeadlessFirestoreQuery.this, documents), null);
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                listener.onComplete(null, t);
            }
        });
    }

    /**
     * REST has no listening stream here: the listener gets the query's result as it is now, once.
     */
    @Override
    public FirestoreListenerRegistration addSnapshotListener(FirestoreQueryListener listener) {
        get(listener);
        // The registration has nothing to remove, since the single read is already queued.
        return () -> { };
    }

    @Override
    public FirestoreDatabase getDatabase() {
        return db;
    }
}
