/*
 * Posts bodies to HTTP cloud functions and passes the decoded results to a callback. Clients are
 * cached per id string. The ids default, company and billing resolve to URLs from the commons
 * Firebase config, and any other id is used as the base URL itself. Each client is built with an
 * application-type header and Gson conversion.
 */
package com.jalbevio.commons.server.firebase;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.server.ServerError;
import com.jalbevio.commons.server.Service;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public final class FirebaseCloudFunctions extends Service<FirebaseCloudFunctions.API> {
    public static final String APP_TYPE_HEADER = "application-type";
    public static final String REST_TYPE = "REST";

    /**
     * The map is keyed by the id exactly as passed, but the matching below ignores case, so
     * default and Default produce two clients for the same URL.
     */
    private static final Map<String, FirebaseCloudFunctions> instances = new HashMap<>();

    interface API {
        @POST("{functionName}")
        Call<Object> postFunction(@Path("functionName") String functionName, @Body Object data);
    }

    public static void clearInstances() {
        // After clearing, the next lookup rebuilds its client from the current config.
        instances.clear();
    }

    public static FirebaseCloudFunctions getInstance() {
        return createInstance("default");
    }

    public static FirebaseCloudFunctions getCompanyInstance() {
        return createInstance("company");
    }

    public static FirebaseCloudFunctions getInstance(String id) {
        return createInstance(id);
    }

    private static FirebaseCloudFunctions createInstance(String id) {
        if (!instances.containsKey(id)) {
            CommonsConfig.FirebaseConfig config = CommonsConfig.getInstance().getFirebaseConfig();
            // The config is checked only when a client is first created for an id; a cached client
            // is returned without any check.
            if (config == null) {
                throw new RuntimeException("Need to setup firebase in app-config.json!");
            }
            // Known ids map to configured projects, anything else is used as the base url
            String url;
            if (id.equalsIgnoreCase("default")) {
                if (config.projectId == null) {
                    throw new RuntimeException("Need to setup firebase.projectId in app-config.json!");
                }
                url = config.getCloudFunctionsUrl();
            } else if (id.equalsIgnoreCase("company")) {
                if (config.companyProjectId == null) {
                    throw new RuntimeException("Need to setup firebase.companyProjectId in app-config.json!");
                }
                url = config.getCloudFunctionsCompanyUrl();
            } else if (id.equalsIgnoreCase("billing")) {
                if (config.billingProjectId == null) {
                    throw new RuntimeException("Need to setup firebase.billingProjectId in app-config.json!");
                }
                url = config.getCloudFunctionsBillingUrl();
            } else {
                // For example, passing an https address makes that address the base for every
                // function name posted through this client.
                url = id;
            }
            instances.put(id, new FirebaseCloudFunctions(url));
        }
        return instances.get(id);
    }

    private FirebaseCloudFunctions(String firebaseBaseUrl) {
        getServiceBuilder()
                .baseUrl(firebaseBaseUrl)
                .addHeader(APP_TYPE_HEADER, REST_TYPE)
                .useGsonConverter()
                .build(API.class);
    }

    public <B, R> void postFunction(String functionName, B body, Class<R> responseClass, FirebaseDataResponse<R> callback) {
        api.postFunction(functionName, body).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // With a null callback the request is still sent, but its outcome is dropped.
                if (callback != null) {
                    if (response.isSuccessful()) {
                        Object object = response.body();
                        // A successful response with an empty body reports neither data nor error.
                        if (object == null) {
                            callback.onResponse(null, null);
                        } else if (object.getClass() == responseClass) {
                            callback.onResponse((R) object, null);
                        } else {
                            // If data is received as map, parse it to a data instance
                            R data = gson.fromJson(gson.toJson(object), responseClass);
                            callback.onResponse(data, null);
                        }
                    } else {
                        // A non-2xx status becomes a ServerError built from the code and error
                        // body, and is passed as the error.
                        ServerError error = new ServerError(response.code(), response.errorBody());
                        callback.onResponse(null, error);
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Network and conversion failures pass the throwable through as the error.
                if (callback != null) {
                    callback.onResponse(null, t);
                }
            }
        });
    }
}
