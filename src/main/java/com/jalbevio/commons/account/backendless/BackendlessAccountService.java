/*
 * Turns each asynchronous HTTP call of a Retrofit API for the user service into success and error
 * callbacks. Each method reads the ids, credentials or token it needs from the AuthenticationData
 * singleton. A non-successful response becomes a ServerError built from the error body, and a
 * transport failure passes its Throwable through unchanged. Account data goes through gson round
 * trips between typed objects and generic maps, and fixNumberParams turns whole numbers back into
 * Long before they are sent.
 */
package com.jalbevio.commons.account.backendless;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.server.ServerError;
import com.jalbevio.commons.server.backendless.BackendlessService;
import com.jalbevio.commons.util.StringUtils;

import java.util.Map;

import org.robovm.pods.Callback1;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public class BackendlessAccountService extends BackendlessService<BackendlessAccountService.API> {

    private static BackendlessAccountService instance;

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static BackendlessAccountService getInstance() {
        if (instance == null) {
            instance = new BackendlessAccountService();
        }
        return instance;
    }

    private BackendlessAccountService() {
        super(API.class);
    }

    public void register(Callback1<RegistrationResponse> success, Callback1<Throwable> error) {
        AbstractAccountData.getInstance().generateRandomSeed();
        AbstractAccountData accountData = AbstractAccountData.getInstance().newDataForRegistration();
        // Serializing to JSON and parsing back as Object makes gson return a map of strings,
        // doubles, lists and nested maps, which becomes the request body.
        Map<String, Object> params = (Map<String, Object>) gson.fromJson(gson.toJson(accountData), Object.class);
        fixNumberParams(params);
        // The username is 32 random hex digits and the password 32 random digits and lowercase
        // letters; the server response echoes them back for storage.
        params.put("username", StringUtils.generateRandomString("1234567890abcdef", 32));
        params.put("password", StringUtils.generateRandomString("1234567890abcdefghijklmnopqrstuvwxyz", 32));
        api.register(params).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Map<String, Object> map = (Map) response.body();
                    RegistrationResponse resp = new RegistrationResponse();
                    // String.valueOf turns a missing key into the string "null" rather than a null
                    // reference.
                    resp.objectId = String.valueOf(map.get("objectId"));
                    resp.username = String.valueOf(map.get("username"));
                    resp.password = String.valueOf(map.get("password"));
                    // The whole response body, user fields included, is deserialized into the
                    // account class configured in CommonsConfig.
                    resp.accountData = gson.fromJson(gson.toJson(response.body()), CommonsConfig.getInstance().getAccountClass());
                    success.invoke(resp);
                } else {
                    error.invoke(new ServerError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                error.invoke(t);
            }
        });
    }

    public void login(Callback1<LoginResponse> success, Callback1<Throwable> error) {
        AuthenticationData authenticationData = AuthenticationData.getInstance();
        api.login(new LoginRequest(authenticationData.getUsername(), authenticationData.getPassword())).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    success.invoke(response.body());
                } else {
                    error.invoke(new ServerError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                error.invoke(t);
            }
        });
    }

    public void validateSession(Runnable success, Callback1<Throwable> error) {
        AuthenticationData authenticationData = AuthenticationData.getInstance();
        api.validateSession(authenticationData.getUserToken()).enqueue(new Callback<Boolean>() {
            @Override
            public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                if (response.isSuccessful()) {
                    // The body may be null, so it is checked before unboxing; a false or null body
                    // both count as an invalid session.
                    if (response.body() != null && response.body()) {
                        success.run();
                    } else {
                        error.invoke(new ServerError("Session is invalid!"));
                    }
                } else {
                    error.invoke(new ServerError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {
                error.invoke(t);
            }
        });
    }

    public void loadAccountData(Callback1<AbstractAccountData> success, Callback1<Throwable> error) {
        AuthenticationData authenticationData = AuthenticationData.getInstance();
        // The user is fetched by id, and no user-token header is sent on this request.
        api.loadAccountData(authenticationData.getUserId()).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    success.invoke(gson.fromJson(gson.toJson(response.body()), CommonsConfig.getInstance().getAccountClass()));
                } else {
                    error.invoke(new ServerError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                error.invoke(t);
            }
        });
    }

    public <T extends AbstractAccountData> void saveAccountData(T accountData, Runnable success, Callback1<Throwable> error) {
        AuthenticationData authenticationData = AuthenticationData.getInstance();
        // Same map conversion as registration, so a field such as 5.0 is sent as 5.
        Map<String, Object> params = (Map<String, Object>) gson.fromJson(gson.toJson(accountData), Object.class);
        fixNumberParams(params);
        // The PUT authorizes the update through the user-token header.
        api.saveAccountData(authenticationData.getUserId(), authenticationData.getUserToken(), params).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    success.run();
                } else {
                    error.invoke(new ServerError(response.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                error.invoke(t);
            }
        });
    }

    // Gson parses all numbers as Double; turn whole ones back into Long
    private static void fixNumberParams(Map<String, Object> params) {
        // Only top-level entries are converted; values inside nested maps and lists stay Double.
        // For example, 3.0 becomes 3L and 2.5 is kept, while infinity gives NaN for % 1 and stays
        // a Double. Calling setValue during the loop is allowed because it changes only values,
        // not keys.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() instanceof Double) {
                Double value = (Double) entry.getValue();
                if (value % 1 == 0) {
                    entry.setValue(value.longValue());
                }
            }
        }
    }

    /**
     * The paths are relative to the base URL set up by BackendlessService; registration posts to a
     * service endpoint while the other calls use the users resource.
     */
    public interface API {
        @POST("services/UserService/1.0.0/registerNewUser")
        Call<Object> register(@Body Map<String, Object> params);

        @POST("users/login")
        Call<LoginResponse> login(@Body LoginRequest params);

        @GET("users/isvalidusertoken/{token}")
        Call<Boolean> validateSession(@Path("token") String token);

        @GET("users/{id}")
        Call<Object> loadAccountData(@Path("id") String userId);

        @PUT("users/{id}")
        Call<Void> saveAccountData(@Path("id") String userId, @Header("user-token") String userToken, @Body Map<String, Object> accountData);

    }

}
