// Stand-in for the Facebook SDK's GraphRequest (not served for this build; the Graph API is not
// rebuilt): a request needs a signed-in user and then ends with an error, since no Graph server
// answers here.
package com.facebook;

import android.os.Bundle;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Sends nothing; unlike the SDK, the callback always gets an error.
     */
    public void executeAsync() {
        FacebookRequestError error = accessToken == null
                ? new FacebookRequestError(FacebookRequestError.Category.LOGIN_RECOVERABLE, "OAuthException",
                "An active access token must be used to query " + graphPath)
                : new FacebookRequestError(FacebookRequestError.Category.OTHER, "GraphMethodException",
                "No Graph API server answers " + graphPath);
        if (callback != null) {
            callback.onCompleted(new GraphResponse(null, null, error));
        }
    }
}
