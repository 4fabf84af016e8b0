/*
 * A query is created by one of four static ordering factories and then refined with chained limit
 * and range calls. Each call records its value twice: as a string in queryParams and as a typed
 * field. The SDK-backed reference reads the fields, and getQueryParams exposes the string map.
 * Calling the same option again replaces both the earlier param and the field.
 */
package com.jalbevio.commons.server.firebase.database;

import java.util.HashMap;
import java.util.Map;

/*
Query options, kept both as REST query parameters and as fields for the SDK based reference.
*/
public class FirebaseDatabaseQuery {
    /**
     * Parameter names used as keys in queryParams.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private final static String ORDER_BY = "orderBy", START_AT = "startAt", END_AT = "endAt",
            EQUAL_TO = "equalTo", LIMIT_TO_FIRST = "limitToFirst", LIMIT_TO_LAST = "limitToLast";

    /**
     * Sentinel orderBy values that the SDK-backed reference compares against to choose key, value
     * or priority ordering instead of a child name.
     */
    protected final static String KEY = "$key", VALUE = "$value", PRIORITY = "$priority";
    /**
     * Wraps string values in double quotes, e.g. orderByChild("score") stores "\"score\"" as the
     * param while the orderBy field stays score.
     */
    private final static String STRING_ESCAPE_FORMAT = "\"%s\"";

    /* Full Firebase SDK*/
    @SuppressWarnings("unused")
    protected int limitToFirst, limitToLast;

    /**
     * Null means the bound was never set.
     */
    @SuppressWarnings("unused")
    protected Object startAt, endAt, equalTo;

    protected String orderBy;

    private final Map<String, String> queryParams = new HashMap<>();

    /**
     * Private so that every query comes from a factory, which always assigns orderBy.
     */
    private FirebaseDatabaseQuery() {

    }

    public static FirebaseDatabaseQuery orderByChild(String child) {
        FirebaseDatabaseQuery query = new FirebaseDatabaseQuery();
        query.addParam(ORDER_BY, child);
        query.orderBy = child;
        return query;
    }

    public static FirebaseDatabaseQuery orderByKey() {
        FirebaseDatabaseQuery query = new FirebaseDatabaseQuery();
        query.addParam(ORDER_BY, KEY);
        query.orderBy = KEY;
        return query;
    }

    public static FirebaseDatabaseQuery orderByValue() {
        FirebaseDatabaseQuery query = new FirebaseDatabaseQuery();
        query.addParam(ORDER_BY, VALUE);
        query.orderBy = VALUE;
        return query;
    }

    public static FirebaseDatabaseQuery orderByPriority() {
        FirebaseDatabaseQuery query = new FirebaseDatabaseQuery();
        query.addParam(ORDER_BY, PRIORITY);
        query.orderBy = PRIORITY;
        return query;
    }

    public FirebaseDatabaseQuery limitToFirst(int limit) {
        // A limit of 0 is still written to the params as "0", although the SDK-backed reference
        // treats 0 as unset.
        addParam(LIMIT_TO_FIRST, limit);
        limitToFirst = limit;
        return this;
    }

    public FirebaseDatabaseQuery limitToLast(int limit) {
        addParam(LIMIT_TO_LAST, limit);
        limitToLast = limit;
        return this;
    }

    /**
     * Stored as a Long, which the SDK-backed reference sends as a double.
     */
    public FirebaseDatabaseQuery startAt(long start) {
        addParam(START_AT, start);
        startAt = start;
        return this;
    }

    public FirebaseDatabaseQuery startAt(double start) {
        addParam(START_AT, start);
        startAt = start;
        return this;
    }

    public FirebaseDatabaseQuery startAt(String start) {
        addParam(START_AT, start);
        startAt = start;
        return this;
    }

    public FirebaseDatabaseQuery endAt(long end) {
        addParam(END_AT, end);
        endAt = end;
        return this;
    }

    public FirebaseDatabaseQuery endAt(double end) {
        addParam(END_AT, end);
        endAt = end;
        return this;
    }

    public FirebaseDatabaseQuery endAt(String end) {
        addParam(END_AT, end);
        endAt = end;
        return this;
    }

    /**
     * A boolean is written unquoted as "true" or "false", since only String values get quotes.
     */
    public FirebaseDatabaseQuery equalTo(boolean equal) {
        addParam(EQUAL_TO, equal);
        equalTo = equal;
        return this;
    }

    public FirebaseDatabaseQuery equalTo(long equal) {
        addParam(EQUAL_TO, equal);
        equalTo = equal;
        return this;
    }

    public FirebaseDatabaseQuery equalTo(double equal) {
        addParam(EQUAL_TO, equal);
        equalTo = equal;
        return this;
    }

    public FirebaseDatabaseQuery equalTo(String equal) {
        addParam(EQUAL_TO, equal);
        equalTo = equal;
        return this;
    }

    /**
     * For example, limitToFirst(10) stores "10", startAt(2.0) stores "2.0" and startAt("a") stores
     * "\"a\"".
     */
    private void addParam(String name, Object value) {
        if(value instanceof String) {
            value = String.format(STRING_ESCAPE_FORMAT, value);
        }
        queryParams.put(name, String.valueOf(value));
    }

    /**
     * Returns the map itself rather than a copy, so changes made by the caller show up in this
     * query.
     */
    protected Map<String, String> getQueryParams() {
        return queryParams;
    }
}
