// Stand-in for the Firebase Realtime Database's Query (not served by Maven Central): orders the
// children of a node by key, value or a child's value, then keeps those in a range and the first or
// last few.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    private static final String KEY = "$key", VALUE = "$value", PRIORITY = "$priority";

    final FirebaseDatabase database;
    final String path;
    private String orderBy = PRIORITY;
    private Object start, end;
    private boolean hasStart, hasEnd;
    private int first, last;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(database, path);
        query.orderBy = orderBy;
        query.start = start;
        query.end = end;
        query.hasStart = hasStart;
        query.hasEnd = hasEnd;
        query.first = first;
        query.last = last;
        return query;
    }

    private Query ordered(String by) {
        Query query = copy();
        query.orderBy = by;
        return query;
    }

    public Query orderByKey() {
        return ordered(KEY);
    }

    public Query orderByValue() {
        return ordered(VALUE);
    }

    /** This stand-in keeps no priorities, so all are equal and the keys decide. */
    public Query orderByPriority() {
        return ordered(PRIORITY);
    }

    public Query orderByChild(String child) {
        return ordered(child);
    }

    /**
     * A limit of zero or less means no limit here, and limitToFirst may be combined with
     * limitToLast, while Firebase throws IllegalArgumentException in both cases.
     */
    public Query limitToFirst(int limit) {
        Query query = copy();
        query.first = limit;
        return query;
    }

    public Query limitToLast(int limit) {
        Query query = copy();
        query.last = limit;
        return query;
    }

    private Query bounded(Object startValue, boolean setStart, Object endValue, boolean setEnd) {
        Query query = copy();
        if (setStart) {
            query.start = startValue;
            query.hasStart = true;
        }
        if (setEnd) {
            query.end = endValue;
            query.hasEnd = true;
        }
        return query;
    }

    public Query startAt(boolean value) {
        return bounded(value, true, null, false);
    }

    public Query startAt(double value) {
        return bounded(value, true, null, false);
    }

    public Query startAt(String value) {
        return bounded(value, true, null, false);
    }

    public Query endAt(boolean value) {
        return bounded(null, false, value, true);
    }

    public Query endAt(double value) {
        return bounded(null, false, value, true);
    }

    public Query endAt(String value) {
        return bounded(null, false, value, true);
    }

    public Query equalTo(boolean value) {
        return bounded(value, true, value, true);
    }

    public Query equalTo(double value) {
        return bounded(value, true, value, true);
    }

    public Query equalTo(String value) {
        return bounded(value, true, value, true);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(snapshot());
    }

    @SuppressWarnings("unchecked")
    private DataSnapshot snapshot() {
        String key = path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
        Object node;
        synchronized (database) {
            node = database.root;
            for (String segment : path.isEmpty() ? new String[0] : path.split("/")) {
                node = node instanceof Map ? ((Map<String, Object>) node).get(segment) : null;
            }
            if (!(node instanceof Map)) {
                return new DataSnapshot(key, node);
            }
            node = new LinkedHashMap<>((Map<String, Object>) node);
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        children.sort((a, b) -> {
            int c = compare(orderValue(a), orderValue(b));
            // Ties fall back to plain string order of the keys, so "10" sorts before "9"; Firebase
            // puts keys that parse as 32-bit integers first, in numeric order.
            return c != 0 ? c : a.getKey().compareTo(b.getKey());
        });
        children.removeIf(child -> hasStart && compare(orderValue(child), start) < 0
                || hasEnd && compare(orderValue(child), end) > 0);
        if (first > 0 && children.size() > first) {
            children = children.subList(0, first);
        }
        if (last > 0 && children.size() > last) {
            children = children.subList(children.size() - last, children.size());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            result.put(child.getKey(), child.getValue());
        }
        return new DataSnapshot(key, result.isEmpty() ? null : result);
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        switch (orderBy) {
            // Keys compare as plain strings here, unlike Firebase, which orders integer-like keys
            // numerically ahead of the other keys.
            case KEY:
                return child.getKey();
            case VALUE:
                return child.getValue();
            case PRIORITY:
                return null;
            default:
                // A child path containing '/' finds nothing here, so every child orders as null,
                // while Firebase follows such a path into nested objects.
                return child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderBy) : null;
        }
    }

    /** The database's order: null, false, true, numbers, strings, then objects. */
    private static int compare(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) return rank;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }
}
