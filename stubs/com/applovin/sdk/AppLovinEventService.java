// Stand-in for the AppLovin SDK's AppLovinEventService (com.applovin.sdk); ad and analytics
// services are not rebuilt: each event stays here and goes to logcat under the tag "AppLovin".
package com.applovin.sdk;

import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps each call as {event or purchase intent, parameters}, in the order received.
 */
public class AppLovinEventService {
    public static final List<Object[]> calls = new ArrayList<>();

    public void trackEvent(String event, Map<String, String> parameters) {
        calls.add(new Object[] { event, parameters });
        Log.i("AppLovin", event + " " + parameters);
    }

    public void trackInAppPurchase(Intent purchase, Map<String, String> parameters) {
        calls.add(new Object[] { purchase, parameters });
        Log.i("AppLovin", "purchase " + parameters);
    }
}
