// Stand-in for the RoboPods Android binding of Crashlytics, AndroidCrashlyticsEventTracker
// (org.robovm.pods.analytics, not served by any registry). Crash reports are not rebuilt: the
// crash log goes to logcat under the tag "Crashlytics".
package org.robovm.pods.analytics;

import android.util.Log;

import com.crashlytics.android.answers.CustomEvent;

import java.util.Map;

/**
 * Adds each event, as an Answers custom event with its parameters, to the crash log.
 */
public class AndroidCrashlyticsEventTracker implements EventTracking {

    @Override
    public void trackEvent(String event, Map<String, ?> data, Map<String, ?> eventData) {
        Log.i("Crashlytics", AndroidFabricEventTracker.putAttributes(new CustomEvent(event), data).toString());
    }
}
