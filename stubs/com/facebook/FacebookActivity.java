// Stand-in for the Facebook SDK's FacebookActivity (not run here: sign-in is not rebuilt), the
// screen that logs in and shows dialogs. Nobody can sign in, so it closes as cancelled. The result
// of a sign-in carries the extras named here, which LoginManager and GameRequestDialog read.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EXPIRES_IN = "expires_in";
    public static final String EXTRA_GRANTED = "granted_scopes";
    public static final String EXTRA_DENIED = "denied_scopes";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_REQUEST_ID = "request";
    public static final String EXTRA_RECIPIENTS = "to";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
