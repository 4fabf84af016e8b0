/*
 * Reads and writes a Firebase Realtime Database over its REST API, with Retrofit calls declared in
 * the nested API interface and Gson converting values both ways. Each path is requested as
 * '<path>.json', with the stored auth token sent as the auth query parameter. Reads and the
 * callback-based writes are enqueued asynchronously and report either a result or an error through
 * a callback, turning non-2xx replies into ServerError. The set and add overloads without a
 * callback instead run on the calling thread and return a flag or the new key. A token given to
 * setAuthToken applies to every call made after it.
 */
package com.jalbevio.commons.server.firebase.database;

import com.jalbevio.commons.server.ServerError;
import com.jalbevio.commons.server.Service;
import com.jalbevio.commons.server.firebase.FirebaseDataResponse;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;

import org.robovm.pods.Callback1;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class FirebaseRESTDatabaseReference extends Service<FirebaseRESTDatabaseReference.API> implements FirebaseDatabaseReference {

    /* Firebase REST API */
    interface API {
        /**
         * encoded = true keeps the slashes in path as segment separators instead of escaping them,
         * so 'users/42' requests users/42.json.
         */
        @GET("{path}.json") Call<Object> getValue(@Path(value = "path", encoded = true) String path, @Query("auth") String authToken);
        @GET("{path}.json") Call<Object> query(@Path(value = "path", encoded = true) String path, @QueryMap() Map<String, String> params, @Query("auth") String authToken);
        /**
         * print=silent asks the server to answer a successful write with no body, which is why
         * these calls return Call<Void>.
         */
        @PUT("{path}.json?print=silent") Call<Void> setValue(@Path(value = "path", encoded = true) String path, @Body Object value, @Query("auth") String authToken);
        @PATCH("{path}.json?print=silent") Call<Void> updateValue(@Path(value = "path", encoded = true) String path, @Body Map<String, Object> updates, @Query("auth") String authToken);
        @DELETE("{path}.json") Call<Void> deleteValue(@Path(value = "path", encoded = true) String path, @Query("auth") String authToken);
        /**
         * POST pushes a new child under a server-generated key, and the reply is a JSON object
         * whose 'name' entry holds that key.
         */
        @POST("{path}.json") Call<Map<String, Object>> addValue(@Path(value = "path", encoded = true) String path, @Body Object value, @Query("auth") String authToken);
    }

    private static final String APP_TYPE_HEADER = "application-type";
    private static final String REST_TYPE = "REST";

    private String authToken;

    protected FirebaseRESTDatabaseReference(String baseUrl) {
        // Configures the Retrofit service with the base URL, an application-type: REST header on
        // each request and a Gson converter; the api and gson used below are inherited from
        // Service.
        getServiceBuilder()
                .baseUrl(baseUrl)
                .addHeader(APP_TYPE_HEADER, REST_TYPE)
                .useGsonConverter()
                .build(API.class);
    }

    @Override
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Fetches the raw JSON at path and delivers it as type. The callback is called without a null
     * check, so it is required. A null body, as returned for a missing path, is reported as (null,
     * null).
     */
    @Override
    public <T> void getValue(String path, final Class<T> type, final FirebaseDataResponse<T> callback) {
        api.getValue(path, authToken).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Object responseValue = response.body();
                    if (responseValue == null) {
                        callback.onResponse(null, null);
                    } else if (responseValue.getClass() == type) {
                        // Gson parses the body into generic values (maps, lists, Double, String,
                        // Boolean), so only those classes match here: a number requested as
                        // Double.class is passed straight through, while a JSON object requested
                        // as a model class goes through the JSON round trip below.
                        callback.onResponse((T) responseValue, null);
                    } else {
                        // convert through JSON
                        T converted = gson.fromJson(gson.toJson(responseValue), type);
                        callback.onResponse(converted, null);
                    }
                } else
                    callback.onResponse(null, new ServerError(response.errorBody()));
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Network failures and errors from converting the reply both arrive here as the
                // error argument.
                callback.onResponse(null, t);
            }
        });
    }

    /**
     * Runs a filtered read and returns the children as a map from child key to value, each
     * converted to type; null filters read the path unfiltered.
     */
    @Override
    public <T> void query(String path, final FirebaseDatabaseQuery filters, final Class<T> type, final FirebaseDataResponse<Map<String, T>> callback) {
        // Retrofit rejects a null query map
        Map<String, String> params = Collections.emptyMap();
        if (filters != null){
            params = filters.getQueryParams();
        }

        api.query(path, params, authToken).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    // QueryResultType makes Gson build Map<String, T>, so a reply of
                    // {"a":{...},"b":{...}} becomes two entries keyed a and b, each parsed as
                    // type.
                    Object responseValue = response.body();
                    if (responseValue == null) {
                        callback.onResponse(null, null);
                    } else {
                        // convert through JSON
                        Map<String, T> converted = gson.fromJson(gson.toJson(responseValue), new QueryResultType(type));
                        callback.onResponse(converted, null);
                    }
                } else
                    callback.onResponse(null, new ServerError(response.errorBody()));
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onResponse(null, t);
            }
        });
    }

    /**
     * Blocking write that replaces the value at path after convertValueForWrite prepares it with
     * timestampField. Returns true only for a 2xx reply, and false when the server rejects the
     * write or the call throws IOException, whose trace is printed.
     */
    @Override
    public <T> boolean setValue(String path, T value, String timestampField) {
        boolean successful = false;
        try {
            Response<Void> response = api.setValue(path, FirebaseDatabase.convertValueForWrite(gson, value, timestampField), authToken).execute();
            successful = response.isSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return successful;
    }

    /**
     * Asynchronous form of the write above. The callback may be null; otherwise it receives null
     * on success, or the ServerError or failure.
     */
    @Override
    public <T> void setValue(String path, T value, String timestampField, final Callback1<Throwable> callback) {
        api.setValue(path, FirebaseDatabase.convertValueForWrite(gson, value, timestampField), authToken).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (callback != null) {
                    if (response.isSuccessful())
                        callback.invoke(null);
                    else
                        callback.invoke(new ServerError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (callback != null)
                    callback.invoke(t);
            }
        });
    }

    /**
     * Blocking push that returns the generated key, or null when the reply is not successful, has
     * no 'name' entry, or the call throws.
     */
    @Override
    public <T> String addValue(String path, T value, String timestampField) {
        String id = null;
        try {
            Response<Map<String, Object>> response = api.addValue(path, FirebaseDatabase.convertValueForWrite(gson, value, timestampField), authToken).execute();
            if (response.isSuccessful()){
                Map<String, Object> responseValue = response.body();
                if (responseValue != null && responseValue.containsKey("name"))
                    id = responseValue.get("name").toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Asynchronous push. A successful reply without a 'name' entry is reported as (null, null)
     * rather than as an error.
     */
    @Override
    public <T> void addValue(String path, T value, String timestampField, final FirebaseDataResponse<String> callback) {
        api.addValue(path, FirebaseDatabase.convertValueForWrite(gson, value, timestampField), authToken).enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
                if (callback != null) {
                    if (response.isSuccessful()){
                        Map<String, Object> responseValue = response.body();
                        if (responseValue != null && responseValue.containsKey("name"))
                            callback.onResponse(responseValue.get("name").toString(), null);
                        else
                            callback.onResponse(null, null);
                    } else
                        callback.onResponse(null, new ServerError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                if (callback != null)
                    callback.onResponse(null, t);
            }
        });
    }

    /**
     * Merges updates into the children at path and leaves other children untouched. A non-null
     * timestampField is put into the caller's own updates map, so that map must be mutable and
     * still holds the entry after the call.
     */
    @Override
    public void updateValue(String path, Map<String, Object> updates, String timestampField, final Callback1<Throwable> callback) {
        if (timestampField != null)
            updates.put(timestampField, FirebaseDatabaseServerTimestamp.getInstance());

        api.updateValue(path, updates, authToken).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (callback != null) {
                    if (response.isSuccessful())
                        callback.invoke(null);
                    else
                        callback.invoke(new ServerError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (callback != null)
                    callback.invoke(t);
            }
        });
    }

    /**
     * Removes the value at path. The callback may be null; otherwise it gets null on success.
     */
    @Override
    public void deleteValue(String path, final Callback1<Throwable> callback) {
        api.deleteValue(path, authToken).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (callback != null) {
                    if (response.isSuccessful())
                        callback.invoke(null);
                    else
                        callback.invoke(new ServerError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (callback != null)
                    callback.invoke(t);
            }
        });
    }

    /* Map<String, T> type for GSON */
    private static class QueryResultType implements ParameterizedType {

        /**
         * Holds String.class and the element class, which Gson reads as the key type and value
         * type of Map.
         */
        private final Type[] typeArguments;

        private QueryResultType(Class<?> typeArgument) {
                this.typeArguments = new Type[] { String.class, typeArgument };
        }

        @Override
        public Type[] getActualTypeArguments() {
            return typeArguments;
        }

        @Override
        public Type getRawType() {
            return Map.class;
        }

        @Override
        public Type getOwnerType() {
            // Map is a top-level type, so it has no owning type.
            return null;
        }
    }
}
