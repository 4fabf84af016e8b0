package com.jalbevio.commons.server.firebase.database;

import com.jalbevio.commons.server.firebase.FirebaseDataResponse;

import java.util.Map;

import org.robovm.pods.Callback1;

/**
 * A database location addressed by path. Each call resolves the cached default or company
 * reference and prefixes this path to any child path.
 */
public class FirebaseDatabaseNode {
    private final static String PATH_COMBINE_FORMAT = "%s/%s";

    private final String path;
    private final boolean company;

    /**
     * Null means no server timestamp field is written.
     */
    private String timestampName;

    public FirebaseDatabaseNode(String path) {
        this(path, false);
    }

    public FirebaseDatabaseNode(String path, boolean company) {
        this.path = path;
        this.company = company;
    }

    public void setAuthToken(String authToken) {
        reference().setAuthToken(authToken);
    }

    /**
     * Sets the name of the field that gets a server timestamp whenever a value is set, added or updated.
     * {@link FirebaseDatabase#getTimestampKey(String)} can be used to build such a name.
     *
     * @param timestampName - the field name
     */
    @SuppressWarnings("unused")
    public void setTimestampName(String timestampName) {
        this.timestampName = timestampName;
    }

    /**
     * Retrieves the object from the database.
     *
     * @param responseType - The object type. Be aware to use the same type as {@link #set(Object) }. Otherwise the json might not be converted correctly.
     * @param callback - The callback with the data or a possible error
     * @param <T> - The object type
     */
    public <T> void get(Class<T> responseType, FirebaseDataResponse<T> callback) {
        get(null, responseType, callback);
    }

    /**
     * Retrieves the object from the database.
     *
     * @param childPath - the nested path
     * @param responseType - The object type. Be aware to use the same type as {@link #set(Object) }. Otherwise the json might not be converted correctly.
     * @param callback - The callback with the data or a possible error
     * @param <T> - The object type
     */
    @SuppressWarnings("unused")
    public <T> void get(String childPath, Class<T> responseType, FirebaseDataResponse<T> callback) {
        // A null childPath reads the node itself.
        reference().getValue(combinePath(childPath), responseType, callback);
    }

    /**
     * Queries the database
     *
     * @param query - The query options
     * @param responseType - The object type. Be aware to use the same type as {@link #set(Object) }. Otherwise the json might not be converted correctly.
     * @param callback  - The callback with data
     * @param <T> - The object type
     */
    public <T> void query(FirebaseDatabaseQuery query, Class<T> responseType, FirebaseDataResponse<Map<String, T>> callback) {
        query(null, query, responseType, callback);
    }

    /**
     * Queries the database
     *
     * @param childPath - the nested path
     * @param query - The query options
     * @param responseType - The object type. Be aware to use the same type as {@link #set(Object) }. Otherwise the json might not be converted correctly.
     * @param callback  - The callback with data
     * @param <T> - The object type
     */
    @SuppressWarnings("unused")
    public <T> void query(String childPath, FirebaseDatabaseQuery query, Class<T> responseType, FirebaseDataResponse<Map<String, T>> callback) {
        reference().query(combinePath(childPath), query, responseType, callback);
    }

    /**
     * Sets the value to the database.
     *
     * @param value - The value to set
     * @param <T> - The object type
     */
    public <T> void set(T value) {
        set(null, value, null);
    }

    /**
     * Sets the value to the database.
     *
     * @param childPath - the nested path
     * @param value - The value to set
     * @param <T> - The object type
     */
    @SuppressWarnings("unused")
    public <T> void set(String childPath, T value) {
        set(childPath, value, null);
    }

    /**
     * Sets the value to the database.
     *
     * @param value - The value to set
     * @param callback - The callback with a possible error
     * @param <T> - The object type
     */
    @SuppressWarnings("unused")
    public <T> void set(T value, Callback1<Throwable> callback) {
        set(null, value, callback);
    }

    /**
     * Sets the value to the database.
     *
     * @param childPath - the nested path
     * @param value - The value to set
     * @param callback - The callback with a possible error
     * @param <T> - The object type
     */
    @SuppressWarnings("unused")
    public <T> void set(String childPath, T value, Callback1<Throwable> callback) {
        // The timestamp name in effect at call time is passed on, so later changes only affect
        // later calls.
        reference().setValue(combinePath(childPath), value, timestampName, callback);
    }

    /**
     * Adds a new value to the database under a generated key.
     * @param value - The value to set
     * @param <T> - The object type
     */
    @SuppressWarnings("unused")
    public <T> void add(T value) {
        add(null, value, null);
    }

    /**
     * Adds a new value to the database under a generated key.
     *
     * @param childPath - the nested path
     * @param value - The value to set
     * @param <T> - The object type
     */
    @SuppressWarnings("unused")
    public <T> void add(String childPath, T value) {
        add(childPath, value, null);
    }

    /**
     * Adds a new value to the database under a generated key.
     * The callback will return the generated key or a possible error.
     * @param value - The value to set
     * @param callback - The callback with a generated key
     * @param <T> - The object type
     */
    @SuppressWarnings("unused")
    public <T> void add(T value, FirebaseDataResponse<String> callback) {
        add(null, value, callback);
    }

    /**
     * Adds a new value to the database under a generated key.
     * The callback will return the generated key or a possible error.
     *
     * @param childPath - the nested path
     * @param value - The value to set
     * @param callback - The callback with a generated key
     * @param <T> - The object type
     */
    @SuppressWarnings("unused")
    public <T> void add(String childPath, T value, FirebaseDataResponse<String> callback) {
        reference().addValue(combinePath(childPath), value, timestampName, callback);
    }

    /**
     * Updates the current value at the path location with the provided values.
     *
     * @param values - The values to update with the path relative to the current location as key
     */
    @SuppressWarnings("unused")
    public void update(Map<String, Object> values) {
        update(null, values, null);
    }

    /**
     * Updates the node at the childPath by the provided values.
     *
     * @param childPath - the nested path
     * @param values - The values to update with the path relative to the current location as key
     */
    @SuppressWarnings("unused")
    public void update(String childPath, Map<String, Object> values) {
        update(childPath, values, null);
    }

    /**
     * Updates the current value at the path location with the provided values.
     *
     * @param values - The values to update with the path relative to the current location as key
     * @param callback - The callback with a possible error
     */
    @SuppressWarnings("unused")
    public void update(Map<String, Object> values, Callback1<Throwable> callback) {
        update(null, values, callback);
    }

    /**
     * Updates the node at the childPath by the provided values.
     *
     * @param childPath - the nested path
     * @param values - The values to update with the path relative to the current location as key
     * @param callback - The callback with a possible error
     */
    @SuppressWarnings("unused")
    public void update(String childPath, Map<String, Object> values, Callback1<Throwable> callback) {
        // The values map may receive the timestamp entry, so pass a mutable map when a timestamp
        // name is set.
        reference().updateValue(combinePath(childPath), values, timestampName, callback);
    }

    /**
     * Removes the node at current path from the database.
     */
    public void delete() {
        delete(null, null);
    }

    /**
     * Removes the node at the childPath node from the database.
     *
     * @param childPath - the nested path
     */
    public void delete(String childPath) {
        delete(childPath, null);
    }

    /**
     * Removes the node at current path from the database.
     *
     @param callback - The callback with a possible error
     */
    public void delete(Callback1<Throwable> callback) {
        delete(null, callback);
    }

    /**
     * Removes the node at the childPath node from the database.
     *
     * @param childPath - the nested path
     @param callback - The callback with a possible error
     */
    @SuppressWarnings("unused")
    public void delete(String childPath, Callback1<Throwable> callback) {
        reference().deleteValue(combinePath(childPath), callback);
    }

    /**
     * Joins the paths with a slash, for example "users" and "42" give "users/42". No normalisation
     * is done, so a leading slash in childPath yields a double slash.
     */
    private String combinePath(String childPath) {
        return childPath == null ? this.path : String.format(PATH_COMBINE_FORMAT, path, childPath);
    }

    private FirebaseDatabaseReference reference() {
        return company ? FirebaseDatabase.getCompanyReference() : FirebaseDatabase.getReference();
    }

}
