/*
 * Forwards activity lifecycle callbacks: start, resume, pause and stop each pass the activity and
 * the matching SessionEvent type to the Price manager, and resume and pause also notify the
 * SessionMonitor. The created, save-state and destroyed callbacks do nothing.
 */
package com.crashlytics.android.answers;

import android.app.Activity;
import android.os.Bundle;

import io.fabric.sdk.android.ActivityLifecycleManager;

class SessionLifecycleCallbacks extends ActivityLifecycleManager.Callbacks {
    /**
     * Receives one onLifecycle call per forwarded callback, tagged with the activity.
     */
    private final Price sessionAnalyticsManager;
    private final SessionMonitor sessionMonitor;

    public SessionLifecycleCallbacks(Price sessionAnalyticsManager, SessionMonitor sessionMonitor) {
        this.sessionAnalyticsManager = sessionAnalyticsManager;
        this.sessionMonitor = sessionMonitor;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.sessionAnalyticsManager.onLifecycle(activity, SessionEvent.Type.START);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The session event is passed on before the monitor is notified; pause keeps the same
        // order.
        this.sessionAnalyticsManager.onLifecycle(activity, SessionEvent.Type.RESUME);
        this.sessionMonitor.onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        this.sessionAnalyticsManager.onLifecycle(activity, SessionEvent.Type.PAUSE);
        this.sessionMonitor.onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        this.sessionAnalyticsManager.onLifecycle(activity, SessionEvent.Type.STOP);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
