package com.jalbevio.commons.server.backendless;

import com.jalbevio.commons.util.Debug;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Counter client for the Backendless REST counters endpoints, built on the shared Retrofit service
 * setup with app id and secret key headers.
 */
public class BackendlessCounters extends BackendlessService<BackendlessCounters.CounterAPI> {
    private static final String TAG = BackendlessCounters.class.getSimpleName();

    /**
     * Lazily created singleton; getInstance does no locking, so two threads racing on first use
     * can each construct one.
     */
    private static BackendlessCounters instance;

    // ----------------
    // API
    // ----------------

    interface CounterAPI {
        @GET("counters/{name}")
        Call<Long> getCounterValue(@Path("name") String name);

        @PUT("counters/{name}/reset")
        Call<Void> resetCounter(@Path("name") String name);

        /**
         * The server's response body is not read here; the call is declared as Void.
         */
        @PUT("counters/{name}/incrementby/get")
        Call<Void> incrementCounterBy(@Path("name") String name, @Query("value") long value);

        /**
         * Compare-and-set: the server applies updatedvalue only when the current value equals
         * expected, and the Boolean body reports which happened.
         */
        @PUT("counters/{name}/get/compareandset")
        Call<Boolean> updateCounter(@Path("name") String name, @Query("expected") long expected, @Query("updatedvalue") long updatedValue);
    }

    // ****************
    // * CONSTRUCTION
    // ****************

    private BackendlessCounters() {
        super(CounterAPI.class);
    }

    public static BackendlessCounters getInstance() {
        if (instance == null) {
            instance = new BackendlessCounters();
        }
        return instance;
    }

    // ----------------
    // Request methods
    // ----------------

    /**
     * Gets the counter value synchronously.
     *
     * @param counterName Name of the counter.
     * @return Returns the counter value or 0 if failed.
     */
    public long getCounterValue(String counterName) {
        try {
            // Blocks the calling thread on the network call, so this must not run on a UI thread.
            Response<Long> response = api.getCounterValue(counterName).execute();
            if (response.isSuccessful()) {
                // A successful response with an empty body returns null here, and unboxing it into
                // long throws a NullPointerException.
                return response.body();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed request and a counter that really holds 0 give the same result, so callers
        // cannot tell them apart.
        return 0L;
    }

    /**
     * Resets the counter.
     *
     * @param counterName Name of the counter.
     */
    public void resetCounter(final String counterName) {
        api.resetCounter(counterName).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Called for any HTTP reply, including error statuses, so this log does not prove
                // the reset happened.
                Debug.log(TAG, "Counter \"%s\" resetted!", counterName);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Updates the counter's value.
     *
     * @param counterName   Name of the counter.
     * @param expected      Expected value of the counter.
     * @param updatedValue  The new value.
     */
    public void updateCounter(final String counterName, long expected, long updatedValue) {
        api.updateCounter(counterName, expected, updatedValue).enqueue(new Callback<Boolean>() {
            @Override
            public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                // Logged as updated only when the compare-and-set matched.
                if (response.isSuccessful() && Boolean.TRUE.equals(response.body())) {
                    Debug.log(TAG, "Counter \"%s\" updated!", counterName);
                } else {
                    Debug.log(TAG, "Counter \"%s\" not updated (HTTP %d)", counterName, response.code());
                }
            }

            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Increments the counter by the given value.
     *
     * @param counterName Name of the counter.
     * @param value       The value to increment by.
     */
    public void incrementCounter(String counterName, long value) {
        api.incrementCounterBy(counterName, value).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Logs on any HTTP reply, error statuses included.
                Debug.log(TAG, "Counter \"%s\" incremented!", counterName);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
