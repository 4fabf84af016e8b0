/*
 * Connects a game's Facebook calls to the Android Facebook SDK: login, the current user profile,
 * Graph API requests and the game request dialog. The constructor binds the launch activity,
 * initializes the SDK if needed, and forwards each activity result to one CallbackManager that
 * both the login and the dialog callbacks are registered on. Login and dialog outcomes go to one
 * pending listener field each; the outcome is posted with ThreadUtils, and the field is cleared
 * after its first call. Graph requests are batched and started on the UI thread. Their responses
 * are converted into libGDX JsonValue trees by writeJsonData. A request is retried up to three
 * times on transient errors, and after a login-recoverable error it is kept in
 * loginRecoverRequests until the login flow ends.
 */
package com.jalbevio.commons.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.ThreadUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.StreamUtils;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robovm.pods.android.ActivityConfigurable;
import org.robovm.pods.android.ActivityLifecycleListenerAdapter;
import org.robovm.pods.android.AndroidConfig;

class AndroidFacebookService implements FacebookService, ActivityConfigurable {

    /**
     * Requests that failed with a login-recoverable error and are waiting for the login flow. The
     * login callbacks pop the most recent one (last in, first out), but only when no loginListener
     * is pending. On success it is resent; on cancel or error its listener is told instead.
     */
    final Array<FacebookRequest> loginRecoverRequests = new Array<FacebookRequest>();
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    private GameRequestDialog requestDialog;
    /**
     * Holds at most one pending dialog listener. requestGameDialog overwrites it, so opening a
     * second dialog before the first finishes means the first listener is never called.
     */
    FacebookGameRequestListener gameRequestListener;
    /**
     * A non-null value marks a login flow in progress; both login methods use it as a busy flag,
     * and the callbacks clear it after reporting.
     */
    FacebookLoginListener loginListener;
    Activity activity;


    /**
     * The launch activity is used at once for SDK initialization and dialog creation, so
     * AndroidConfig must already have one when this runs.
     */
    AndroidFacebookService() {
        setActivity(AndroidConfig.getLaunchActivity());
        if (!FacebookSdk.isInitialized())
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        AndroidConfig.registerActivityLifecycleListener(new ActivityLifecycleListenerAdapter() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Without this forwarding, neither the LoginManager callback nor the
                // GameRequestDialog callback would ever fire. The field is read when a result
                // arrives, so it being assigned only further down is harmless.
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onDestroy() {
                dispose();
            }
        });


        // Created before both registerCallback calls, because the login and the dialog callbacks
        // share this one manager.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                if (loginListener != null) {
                    // The posted runnable checks the field again because it may have been cleared
                    // before the runnable runs; the same double check is used in every callback
                    // below.
                    ThreadUtils.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (loginListener != null) {
                                // The profile is read at run time from the SDK's current token and
                                // profile; if Profile is not loaded yet, name, link and picture
                                // stay unset.
                                loginListener.onSuccess(getCurrentProfile(), loginResult.getRecentlyDeniedPermissions());
                                // Clearing the field ends the flow, so the next loginWith... call
                                // starts a real login instead of the immediate-success branch.
                                loginListener = null;
                            }
                        }
                    });
                } else if (loginRecoverRequests.size > 0) {
                    // A login started to recover a failed request: send that request again
                    FacebookRequest request = loginRecoverRequests.pop();
                    // Resending through request() builds a new GraphRequest carrying the access
                    // token obtained by the login just finished.
                    if (request != null) {
                        request(request);
                    }
                }
            }

            @Override
            public void onCancel() {
                if (loginListener != null) {
                    ThreadUtils.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (loginListener != null) {
                                loginListener.onCancel();
                                loginListener = null;
                            }
                        }
                    });
                } else if (loginRecoverRequests.size > 0) {
                    // A cancelled recovery login drops the request; its listener gets onCancel
                    // rather than onError.
                    FacebookRequest request = loginRecoverRequests.pop();
                    if (request != null && request.getListener() != null) {
                        ThreadUtils.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                request.getListener().onCancel();
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(FacebookException exception) {
                // Login failures are printed here; listeners receive onError with no details.
                if (exception != null)
                    exception.printStackTrace();
                if (loginListener != null) {
                    ThreadUtils.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (loginListener != null) {
                                loginListener.onError();
                                loginListener = null;
                            }
                        }
                    });
                } else if (loginRecoverRequests.size > 0) {
                    FacebookRequest request = loginRecoverRequests.pop();
                    if (request != null && request.getListener() != null) {
                        ThreadUtils.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                request.getListener().onError();
                            }
                        });
                    }
                }
            }
        });
        // This tracker only logs token changes; it is stopped in dispose.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newToken) {
                Debug.log("Facebook", "Access token changed. From %s to %s.", oldToken, newToken);
            }
        };
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                // A null new profile, as after logout, is not passed on to FacebookManager.
                if (newProfile != null) {
                    FacebookManager.getInstance().setUserProfile(getUserProfile(newProfile));
                }
            }
        };
        // The dialog is bound to the activity current at construction; a later setActivity does
        // not rebind it.
        requestDialog = new GameRequestDialog(activity);
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(final GameRequestDialog.Result result) {
                if (gameRequestListener != null) {
                    ThreadUtils.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (gameRequestListener != null) {
                                String requestId = result.getRequestId();
                                List<String> recipients = result.getRequestRecipients();

                                // Builds the result as JSON text and parses it back. For example,
                                // request id "123" with recipients a and b gives
                                // {"request":"123","to":["a","b"]}.
                                StringWriter strWriter = new StringWriter();
                                JsonWriter json = new JsonWriter(strWriter);
                                try {
                                    json.object().set("request", requestId).array("to");
                                    for (String s : recipients) {
                                        json.value(s);
                                    }
                                    // The first pop closes the "to" array, the second closes the
                                    // outer object.
                                    json.pop().pop();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    StreamUtils.closeQuietly(json);
                                }
                                JsonValue jsonResult = new JsonReader().parse(strWriter.toString());
                                gameRequestListener.onSuccess(jsonResult);
                                gameRequestListener = null;
                            }
                        }
                    });
                }
            }

            @Override
            public void onCancel() {
                if (gameRequestListener != null) {
                    ThreadUtils.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (gameRequestListener != null) {
                                gameRequestListener.onCancel();
                                gameRequestListener = null;
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (gameRequestListener != null) {
                    ThreadUtils.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (gameRequestListener != null) {
                                gameRequestListener.onError();
                                gameRequestListener = null;
                            }
                        }
                    });
                }
            }
        });
    }


    @Override
    public void loginWithReadPermissions(final List<String> permissions, final FacebookLoginListener loginListener) {
        // While another login is pending, the new caller is reported success at once with the
        // current profile, which can be null, and the pending flow is left untouched.
        if (this.loginListener != null) {
            loginListener.onSuccess(getCurrentProfile(), null);
        } else {
            this.loginListener = loginListener;
            // Any current access token counts as logged in; the requested permissions are not
            // compared with the granted ones.
            if (isLoggedIn()) {
                this.loginListener.onSuccess(getCurrentProfile(), null);
                this.loginListener = null;
            } else {
                // The SDK login is started on the UI thread; its outcome comes back through
                // onActivityResult and the callbackManager.
                activity.runOnUiThread(() ->
                        LoginManager.getInstance().logInWithReadPermissions(activity, permissions));
            }
        }
    }

    @Override
    public void loginWithPublishPermissions(final List<String> permissions, final FacebookLoginListener loginListener) {
        if (this.loginListener != null) {
            loginListener.onSuccess(getCurrentProfile(), null);
        } else {
            this.loginListener = loginListener;
            // Same flow as the read-permission login, except that the SDK is asked for publish
            // permissions.
            if (isLoggedIn()) {
                this.loginListener.onSuccess(getCurrentProfile(), null);
                this.loginListener = null;
            } else {
                activity.runOnUiThread(() ->
                        LoginManager.getInstance().logInWithPublishPermissions(activity, permissions));
            }
        }
    }

    @Override
    public void logout() {
        // The SDK clears its current token and profile, so isLoggedIn turns false and
        // getCurrentProfile returns null.
        LoginManager.getInstance().logOut();
    }

    @Override
    public boolean isLoggedIn() {
        // Only the presence of a token is checked, not its expiry or permissions.
        return AccessToken.getCurrentAccessToken() != null;
    }

    @Override
    public FacebookUserProfile getCurrentProfile() {
        return getUserProfile(Profile.getCurrentProfile());
    }

    /**
     * Returns null whenever there is no access token, even if a Profile is given. The token's user
     * id takes priority, and the Profile id is only a fallback. The picture URI is requested at 50
     * by 50.
     */
    private FacebookUserProfile getUserProfile(Profile profile) {
        FacebookUserProfile userProfile = new FacebookUserProfile();
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            userProfile = null;
        } else {
            userProfile.setId(token.getUserId());
            // The expiry Date is passed on as text produced by formatDate.
            userProfile.setAccessToken(token.getToken(), formatDate(token.getExpires()));
            if (profile != null) {
                if (userProfile.getId() == null)
                    userProfile.setId(profile.getId());
                userProfile.setName(profile.getName());
                userProfile.setLink(profile.getLinkUri().toString());
                userProfile.setImagePath(profile.getProfilePictureUri(50, 50).toString());
            }
        }
        return userProfile;
    }

    @SuppressLint("SimpleDateFormat")
    private String formatDate(Date date) {
        // A new formatter is made on each call, because a SimpleDateFormat instance must not be
        // shared across threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        return sdf.format(date);
    }

    @Override
    public void request(final FacebookRequest... requests) {
        // All requests given in one call are built and sent together as one batch from the UI
        // thread; their callbacks run independently.
        activity.runOnUiThread(() -> {
            GraphRequestBatch batch = new GraphRequestBatch();
            for (final FacebookRequest request : requests) {
                // Each request takes the access token current at build time. An HTTP method string
                // other than exactly GET, POST or DELETE yields a null method.
                final GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), request.getPath(),
                        convertStringMapToBundle(request.getParameters()),
                        convertToHttpMethod(request.getHttpMethod()));
                graphRequest.setCallback(new GraphRequest.Callback() {
                    // This counter belongs to the callback object, which stays attached to
                    // graphRequest across executeAsync calls, so the retry count accumulates per
                    // request.
                    private int retryCount = 0;

                    @Override
                    public void onCompleted(final GraphResponse response) {
                        // A request without a listener has its response ignored completely,
                        // including retries and login recovery.
                        if (request.getListener() != null) {
                            ThreadUtils.postRunnable(() -> {
                                if (response.getError() != null) {
                                    FacebookRequestError error = response.getError();
                                    FacebookRequestError.Category errorCategory = error.getCategory();
                                    // With retryCount at 0, 1 or 2, a TRANSIENT error resends this
                                    // single request outside the batch. A fourth transient error,
                                    // seen with retryCount at 3, falls through to the error
                                    // branch.
                                    if (retryCount < 3 && errorCategory == FacebookRequestError.Category.TRANSIENT) {
                                        retryCount += 1;
                                        graphRequest.executeAsync();
                                    } else if (errorCategory == FacebookRequestError.Category.LOGIN_RECOVERABLE) {
                                        // Let the user log in again; the request is sent again after a successful login
                                        LoginManager.getInstance().resolveError(activity, response);
                                        // Queued after resolveError starts the login, so the login
                                        // callbacks can pop it when the flow ends.
                                        loginRecoverRequests.add(request);
                                    } else {
                                        if (error.getErrorMessage() == null && error.getErrorType() == null) {
                                            error.getRequestResult();
                                        }
                                        if (request.getListener() != null) {
                                            request.getListener().onError();
                                        }
                                    }
                                } else {
                                    // An object body is preferred and an array body is used
                                    // otherwise; if the response has neither, onSuccess receives
                                    // null.
                                    Object data = response.getJSONObject();
                                    if (data == null) data = response.getJSONArray();
                                    if (request.getListener() != null) {
                                        request.getListener().onSuccess(data != null ? convertObjectDataToJson(data) : null);
                                    }
                                }
                            });
                        }
                    }
                });
                batch.add(graphRequest);
            }
            batch.executeAsync();
        });
    }

    @Override
    public void requestGameDialog(final FacebookGameRequest request) {
        activity.runOnUiThread(() -> {
            // The listener is stored before the canShow check so that the failure path below can
            // report to it.
            gameRequestListener = request.getListener();
            final GameRequestContent content = convertGameRequestDataToContent(request);
            // If the dialog cannot show this content, the listener gets onError through a posted
            // runnable and the field is cleared.
            if (requestDialog.canShow(content)) {
                requestDialog.show(content);
            } else {
                if (gameRequestListener != null) {
                    ThreadUtils.postRunnable(() -> {
                        if (gameRequestListener != null) {
                            gameRequestListener.onError();
                            gameRequestListener = null;
                        }
                    });
                }
            }
        });
    }

    private GameRequestContent convertGameRequestDataToContent(FacebookGameRequest request) {
        // For example, an action type with ordinal 2 selects
        // GameRequestContent.ActionType.values()[1], while ordinal 0 leaves the builder's action
        // type unset.
        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        // The first constant of our enums means "not set"; the rest map to the SDK's constants in order
        if (request.getActionType().ordinal() > 0)
            builder.setActionType(GameRequestContent.ActionType.values()[request.getActionType().ordinal() - 1]);
        builder.setData(request.getData());
        // Uses the same offset as the action type: filter ordinal 1 maps to Filters.values()[0].
        if (request.getFilter().ordinal() > 0)
            builder.setFilters(GameRequestContent.Filters.values()[request.getFilter().ordinal() - 1]);
        builder.setMessage(request.getMessage());
        builder.setObjectId(request.getObjectID());
        // Only the first recipient is passed to the builder; any further recipients are not used.
        if (request.getRecipients() != null && request.getRecipients().size() > 0)
            builder.setTo(request.getRecipients().get(0));
        if (request.getSuggestions() != null)
            builder.setSuggestions(new ArrayList(request.getSuggestions()));
        builder.setTitle(request.getTitle());
        return builder.build();
    }

    private HttpMethod convertToHttpMethod(String httpMethod) {
        // The match is exact and case-sensitive, so "get" returns null; a null argument throws
        // NullPointerException from the string switch.
        switch (httpMethod) {
            case "GET":
                return HttpMethod.GET;
            case "POST":
                return HttpMethod.POST;
            case "DELETE":
                return HttpMethod.DELETE;
            default:
                return null;
        }
    }

    private Bundle convertStringMapToBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        // A null map yields an empty Bundle, so the request carries no parameters.
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // String.valueOf turns a null key or value into the text "null".
                bundle.putString(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        return bundle;
    }

    /**
     * Walks an org.json value recursively and emits the same structure through the libGDX writer,
     * converting leaf values as described per branch.
     */
    private void writeJsonData(Object data, JsonWriter jsonWriter) throws IOException, JSONException {
        if (data instanceof JSONArray) {
            jsonWriter.array();
            JSONArray array = (JSONArray) data;
            for (int i = 0; i < array.length(); i++) {
                Object element = array.get(i);
                writeJsonData(element, jsonWriter);
            }
            jsonWriter.pop();
        } else if (data instanceof JSONObject) {
            jsonWriter.object();
            JSONObject obj = (JSONObject) data;
            Iterator<String> keys = obj.keys();
            // Consecutive keys like "name[0]", "name[1]" are written as one array called "name"
            String key, lastKey = null;
            while (keys.hasNext()) {
                key = String.valueOf(keys.next());
                if (lastKey == null && key.contains("[") && key.contains("]")) {
                    lastKey = key.substring(0, key.indexOf('['));
                    jsonWriter.name(lastKey);
                    jsonWriter.array();
                    writeJsonData(obj.get(key), jsonWriter);
                } else if (lastKey != null) {
                    // Any bracketed key containing the current prefix continues the open array.
                    // Any other key closes it and is written under its own name, so keys a[0] then
                    // b[0] give "a":[...] followed by a literal "b[0]" field.
                    if (key.contains("[") && key.contains("]") && key.contains(lastKey)) {
                        writeJsonData(obj.get(key), jsonWriter);
                    } else {
                        jsonWriter.pop();
                        jsonWriter.name(key);
                        writeJsonData(obj.get(key), jsonWriter);
                        lastKey = null;
                    }
                } else {
                    jsonWriter.name(key);
                    writeJsonData(obj.get(key), jsonWriter);
                }
            }
            // Closes an array that is still open after the last key, before the object itself is
            // closed.
            if (lastKey != null) {
                jsonWriter.pop();
            }
            jsonWriter.pop();
        } else if (data instanceof String) {
            String strValue = (String) data;
            // Strings that hold a whole JSON object or array are written as raw JSON; other
            // strings go through value().
            Object parsed = null;
            // Only strings containing both braces are tried as JSON, so "[1,2]" without braces
            // stays a plain string. For example, {"x":1} is written raw and becomes a nested
            // object, while {oops fails to parse and stays a string.
            if (strValue.contains("{") && strValue.contains("}")) {
                try {
                    JSONTokener tokener = new JSONTokener(strValue.trim());
                    parsed = tokener.nextValue();
                    // Rejects text after the first value, so "{} tail" is not treated as JSON.
                    if (tokener.more()) parsed = null;
                } catch (JSONException e) {
                    parsed = null;
                }
            }
            if (parsed instanceof JSONObject || parsed instanceof JSONArray) {
                jsonWriter.json(strValue);
            } else {
                jsonWriter.value(strValue);
            }
        } else if (data instanceof Number) {
            Number numValue = (Number) data;
            // Every number is written as a double, so a long above 2^53 loses precision. For
            // example, 9007199254740993 comes back as 9007199254740992.
            jsonWriter.value(numValue.doubleValue());
        } else {
            // Booleans, JSONObject.NULL and any other types are written as their String.valueOf
            // text.
            jsonWriter.value(String.valueOf(data));
        }
    }

    final JsonValue convertObjectDataToJson(Object data) {
        StringWriter strWriter = new StringWriter();
        JsonWriter json = new JsonWriter(strWriter);
        // Minimal output keeps names and values unquoted where JsonReader can still parse them,
        // which keeps the intermediate text short.
        json.setOutputType(JsonWriter.OutputType.minimal);
        try {
            writeJsonData(data, json);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(json);
        }
        // The text is parsed back so that callers receive a JsonValue tree rather than org.json
        // objects.
        return new JsonReader().parse(strWriter.toString());
    }

    /**
     * Called from the activity's onDestroy through the lifecycle listener; it stops both trackers
     * but leaves the SDK callbacks registered.
     */
    public void dispose() {
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }

    @Override
    public void setActivity(Activity activity) {
        // Only later runOnUiThread, login and resolveError calls use the new activity; SDK
        // initialization and the dialog keep the launch activity.
        this.activity = activity;
    }
}
