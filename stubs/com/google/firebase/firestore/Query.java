// Stand-in for Cloud Firestore's Query (not served by Maven Central): filters, orders, limits and
// cursors over the documents of one collection of the in-process database.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction {ASCENDING, DESCENDING}

    private static final int EQUAL = 0, LESS = 1, LESS_OR_EQUAL = 2, GREATER = 3, GREATER_OR_EQUAL = 4;
    private static final int START_AT = 0, START_AFTER = 1, END_BEFORE = 2, END_AT = 3;

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Object[]> filters = new ArrayList<>(); // {FieldPath, operator, value}
    private final List<Object[]> orders = new ArrayList<>(); // {FieldPath, Direction}
    private final List<Object[]> cursors = new ArrayList<>(); // {kind, values, document id or null}
    private long limit = -1;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
    }

    private Query with(List<Object[]> list, Object... item) {
        Query query = new Query(firestore, collectionPath);
        query.filters.addAll(filters);
        query.orders.addAll(orders);
        query.cursors.addAll(cursors);
        query.limit = limit;
        if (list == filters) query.filters.add(item);
        else if (list == orders) query.orders.add(item);
        else if (list == cursors) query.cursors.add(item);
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        return whereEqualTo(FieldPath.fromDotted(field), value);
    }

    public Query whereEqualTo(FieldPath field, Object value) {
        return with(filters, field, EQUAL, value);
    }

    public Query whereLessThan(String field, Object value) {
        return whereLessThan(FieldPath.fromDotted(field), value);
    }

    public Query whereLessThan(FieldPath field, Object value) {
        return with(filters, field, LESS, value);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return whereLessThanOrEqualTo(FieldPath.fromDotted(field), value);
    }

    public Query whereLessThanOrEqualTo(FieldPath field, Object value) {
        return with(filters, field, LESS_OR_EQUAL, value);
    }

    public Query whereGreaterThan(String field, Object value) {
        return whereGreaterThan(FieldPath.fromDotted(field), value);
    }

    public Query whereGreaterThan(FieldPath field, Object value) {
        return with(filters, field, GREATER, value);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return whereGreaterThanOrEqualTo(FieldPath.fromDotted(field), value);
    }

    public Query whereGreaterThanOrEqualTo(FieldPath field, Object value) {
        return with(filters, field, GREATER_OR_EQUAL, value);
    }

    public Query orderBy(String field) {
        return orderBy(FieldPath.fromDotted(field), Direction.ASCENDING);
    }

    public Query orderBy(FieldPath field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        return orderBy(FieldPath.fromDotted(field), direction);
    }

    public Query orderBy(FieldPath field, Direction direction) {
        return with(orders, field, direction);
    }

    /**
     * Any negative limit means no limit, and zero gives no documents; Firestore rejects a limit
     * that is not positive.
     */
    public Query limit(long limit) {
        Query query = with(null);
        query.limit = limit;
        return query;
    }

    public Query startAt(DocumentSnapshot snapshot) {
        return cursor(START_AT, snapshot);
    }

    public Query startAt(Object... values) {
        return with(cursors, START_AT, Arrays.asList(values), null);
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        return cursor(START_AFTER, snapshot);
    }

    public Query startAfter(Object... values) {
        return with(cursors, START_AFTER, Arrays.asList(values), null);
    }

    public Query endBefore(DocumentSnapshot snapshot) {
        return cursor(END_BEFORE, snapshot);
    }

    public Query endBefore(Object... values) {
        return with(cursors, END_BEFORE, Arrays.asList(values), null);
    }

    public Query endAt(DocumentSnapshot snapshot) {
        return cursor(END_AT, snapshot);
    }

    public Query endAt(Object... values) {
        return with(cursors, END_AT, Arrays.asList(values), null);
    }

    private Query cursor(int kind, DocumentSnapshot snapshot) {
        List<Object> values = new ArrayList<>();
        for (Object[] order : orders) {
            // A snapshot of a document that does not exist yields null values here; Firestore
            // throws instead.
            values.add(((FieldPath) order[0]).valueIn(snapshot.getId(), snapshot.data));
        }
        return with(cursors, kind, values, snapshot.getId());
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        // Fires at once and again after every write anywhere in the database, whether or not the
        // results changed; Firestore fires only when the results change.
        return firestore.listen(() -> listener.onEvent(snapshot(), null));
    }

    private QuerySnapshot snapshot() {
        List<DocumentSnapshot> found = new ArrayList<>();
        synchronized (firestore) {
            String prefix = collectionPath + "/";
            for (Map.Entry<String, Map<String, Object>> entry : firestore.documents.entrySet()) {
                String path = entry.getKey();
                if (path.startsWith(prefix) && path.indexOf('/', prefix.length()) < 0) {
                    DocumentSnapshot snapshot = new DocumentReference(firestore, path).snapshot();
                    if (matches(snapshot)) found.add(snapshot);
                }
            }
        }
        // Documents that lack an ordered field stay in and sort as null; Firestore leaves them out
        // of an ordered query.
        found.sort((a, b) -> {
            for (Object[] order : orders) {
                FieldPath field = (FieldPath) order[0];
                int c = compare(field.valueIn(a.getId(), a.data), field.valueIn(b.getId(), b.data));
                if (c != 0) return order[1] == Direction.DESCENDING ? -c : c;
            }
            return a.getId().compareTo(b.getId());
        });
        List<DocumentSnapshot> result = new ArrayList<>();
        for (DocumentSnapshot snapshot : found) {
            if (inCursors(snapshot) && (limit < 0 || result.size() < limit)) result.add(snapshot);
        }
        return new QuerySnapshot(result);
    }

    private boolean matches(DocumentSnapshot snapshot) {
        for (Object[] filter : filters) {
            Object value = ((FieldPath) filter[0]).valueIn(snapshot.getId(), snapshot.data);
            // A missing field passes a null equality filter, and through rank() a range filter
            // also matches values of other types; Firestore matches only an explicit null and only
            // values of the filter's type.
            if (value == null && filter[2] != null) return false;
            int c = compare(value, filter[2]);
            switch ((Integer) filter[1]) {
                case EQUAL: if (c != 0) return false; break;
                case LESS: if (c >= 0) return false; break;
                case LESS_OR_EQUAL: if (c > 0) return false; break;
                case GREATER: if (c <= 0) return false; break;
                default: if (c < 0) return false; break;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private boolean inCursors(DocumentSnapshot snapshot) {
        for (Object[] cursor : cursors) {
            List<Object> values = (List<Object>) cursor[1];
            int c = 0;
            // Cursor values beyond the number of orderBy clauses are ignored; Firestore throws for
            // them.
            for (int i = 0; i < values.size() && i < orders.size() && c == 0; i++) {
                Object[] order = orders.get(i);
                c = compare(((FieldPath) order[0]).valueIn(snapshot.getId(), snapshot.data), values.get(i));
                if (order[1] == Direction.DESCENDING) c = -c;
            }
            if (c == 0 && cursor[2] != null) c = snapshot.getId().compareTo((String) cursor[2]);
            int kind = (Integer) cursor[0];
            if (kind == START_AT && c < 0 || kind == START_AFTER && c <= 0
                    || kind == END_BEFORE && c >= 0 || kind == END_AT && c > 0) return false;
        }
        return true;
    }

    /** Orders values as Firestore does: null, booleans, numbers, dates, strings, then others by text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0 || a == null) return rank;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable) return ((Comparable) a).compareTo(b);
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Date) return 3;
        if (value instanceof String) return 4;
        return 5;
    }
}
