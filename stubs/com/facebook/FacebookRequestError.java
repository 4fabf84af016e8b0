// Stand-in for the Facebook SDK's FacebookRequestError (not served for this build).
package com.facebook;

import org.json.JSONObject;

public final class FacebookRequestError {
    public enum Category {LOGIN_RECOVERABLE, OTHER, TRANSIENT}

    private final Category category;
    private final String errorType;
    private final String errorMessage;

    FacebookRequestError(Category category, String errorType, String errorMessage) {
        this.category = category;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public Category getCategory() {
        return category;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * This stub always returns null; the SDK returns the failed request's JSON result.
     */
    public JSONObject getRequestResult() {
        return null;
    }
}
