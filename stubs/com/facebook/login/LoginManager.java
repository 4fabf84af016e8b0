// Stand-in for the Facebook SDK's LoginManager (not served for this build; sign-in is not rebuilt):
// a login opens FacebookActivity for a result, and the result (see FacebookActivity's extras) makes
// the access token and profile current and reaches the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    /** The request code of login results (the SDK's first request code). */
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
                return;
            }
            String token = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ACCESS_TOKEN);
            if (token == null) {
                String error = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ERROR);
                callback.onError(new FacebookException(error != null ? error : "Login failed"));
                return;
            }
            String userId = data.getStringExtra(FacebookActivity.EXTRA_USER_ID);
            Set<String> granted = scopes(data.getStringExtra(FacebookActivity.EXTRA_GRANTED));
            Set<String> denied = scopes(data.getStringExtra(FacebookActivity.EXTRA_DENIED));
            long expiresIn = data.getLongExtra(FacebookActivity.EXTRA_EXPIRES_IN, 60L * 24 * 3600);
            AccessToken accessToken = new AccessToken(token, userId,
                    new Date(System.currentTimeMillis() + expiresIn * 1000), granted, denied);
            AccessToken.setCurrentAccessToken(accessToken);
            Profile.setCurrentProfile(new Profile(userId, data.getStringExtra(FacebookActivity.EXTRA_NAME),
                    Uri.parse("https://www.facebook.com/" + userId)));
            callback.onSuccess(new LoginResult(accessToken, granted, denied));
        });
    }

    /**
     * Neither login here checks what kind of permissions it gets; the SDK throws a
     * FacebookException when read and publish permissions are mixed up.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    /** Logs in again, after a request failed for want of a valid login. */
    public void resolveError(Activity activity, GraphResponse response) {
        // This stub ignores the response and asks for no permissions; the SDK logs in again with
        // the permissions of the failed request's token.
        logIn(activity, Collections.emptyList());
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra("scope", TextUtils.join(",", permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private static Set<String> scopes(String list) {
        Set<String> scopes = new HashSet<>();
        if (list != null && !list.isEmpty()) {
            Collections.addAll(scopes, list.split(","));
        }
        return scopes;
    }
}
