package com.jalbevio.commons.server.firebase.database;

import com.jalbevio.commons.server.firebase.FirebaseDataResponse;

import java.util.Map;

import org.robovm.pods.Callback1;

/**
 * Access to one Realtime Database, over REST or through the platform SDK. A timestampField, when
 * not null, names the field that gets the server time on a write.
 */
public interface FirebaseDatabaseReference {

    void setAuthToken(String authToken);

    <T> void getValue(String path, Class<T> type, FirebaseDataResponse<T> callback);

    <T> void query(String path, FirebaseDatabaseQuery filters, Class<T> type, FirebaseDataResponse<Map<String, T>> callback);

    /**
     * Blocking write; returns whether it succeeded.
     */
    <T> boolean setValue(String path, T value, String timestampField);

    <T> void setValue(String path, T value, String timestampField, Callback1<Throwable> callback);

    /**
     * Blocking add under a new generated key; returns that key, or null on failure.
     */
    <T> String addValue(String path, T value, String timestampField);

    <T> void addValue(String path, T value, String timestampField, FirebaseDataResponse<String> callback);

    /**
     * timestampField works as for setValue.
     */
    void updateValue(String path, Map<String, Object> updates, String timestampField, Callback1<Throwable> callback);

    /**
     * The callback is given a Throwable for the delete's outcome.
     */
    void deleteValue(String path, Callback1<Throwable> callback);
}
