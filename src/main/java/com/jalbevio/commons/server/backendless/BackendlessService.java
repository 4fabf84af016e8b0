package com.jalbevio.commons.server.backendless;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.server.Service;

public abstract class BackendlessService<T> extends Service<T> {
    /**
     * Every request path declared in a subclass API is resolved against this versioned base.
     */
    public static final String BASE_URL = "https://api.backendless.com/v1/";
    /** System property that replaces BASE_URL, e.g. to reach a local stand-in. */
    public static final String BASE_URL_PROPERTY = "backendless.url";

    public static final String REST_TYPE = "REST";
    public static final String APP_TYPE_HEADER = "application-type";
    public static final String SECRET_KEY_HEADER = "secret-key";
    public static final String APP_ID_HEADER = "application-id";
    public static final String USER_TOKEN_HEADER = "user-token";

    /**
     * Builds the Retrofit API at construction time, so getApplicationId and getSecretKey overrides
     * run before the subclass constructor body, while subclass fields are still unset.
     */
    public BackendlessService(Class<T> apiClass) {
        getServiceBuilder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, BASE_URL))
                .addHeader(APP_ID_HEADER, getApplicationId())
                .addHeader(SECRET_KEY_HEADER, getSecretKey())
                .addHeader(APP_TYPE_HEADER, REST_TYPE)
                .useGsonConverter()
                .build(apiClass);
    }

    /**
     * Replace this if you want to use a different app id.
     * @return The Backendless app id, by default from the commons config.
     */
    protected String getApplicationId() {
        return CommonsConfig.getInstance().getBackendlessConfig().applicationId;
    }

    /**
     * Replace this if you want to use a different secret key.
     * @return The Backendless secret key, by default from the commons config.
     */
    protected String getSecretKey() {
        return CommonsConfig.getInstance().getBackendlessConfig().secretKey;
    }
}
