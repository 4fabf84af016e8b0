// Stand-in for the Facebook SDK's GameRequestDialog (not served for this build; the dialog is not
// rebuilt): showing opens FacebookActivity for a result, and the result (request id and recipients,
// see FacebookActivity's extras) reaches the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
    /** The request code of game request results. */
    public static final int REQUEST_CODE = 64210;
    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data == null || data.getStringExtra(FacebookActivity.EXTRA_REQUEST_ID) == null) {
                String error = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ERROR);
                callback.onError(new FacebookException(error != null ? error : "Game request failed"));
            } else {
                ArrayList<String> to = data.getStringArrayListExtra(FacebookActivity.EXTRA_RECIPIENTS);
                callback.onSuccess(new Result(data.getStringExtra(FacebookActivity.EXTRA_REQUEST_ID),
                        to != null ? to : new ArrayList<>()));
            }
        });
    }

    /** A game request needs a signed-in user. */
    public boolean canShow(GameRequestContent content) {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        // Only message and to reach the activity; the SDK sends every content field.
        intent.putExtra("message", content.getMessage());
        intent.putExtra("to", content.getTo());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
