package com.jalbevio.commons.server.firebase;

/**
 * Single callback for both outcomes: data is given with a null error on success, and null data
 * with an error on failure.
 */
public interface FirebaseDataResponse<T> {
    /**
     * Called when response was received.
     * @param data The converted data.
     * @param error In case of failure, will pass on the thrown exception or ServerError.
     */
    public void onResponse(T data, Throwable error);
}
