// Stand-in for the RoboPods cross-platform layer's AndroidConfig (org.robovm.pods.android, not served by any registry).
package org.robovm.pods.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the Android application and launch activity for the layer and passes the launch activity's
 * lifecycle on. The application registers itself with setApplication; the launch activity
 * registers itself with setLaunchActivity and passes onActivityResult, onResume and onDestroy on.
 */
public final class AndroidConfig {
    private static Application application;
    private static Activity launchActivity;
    private static final List<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList<>();
    private static final Set<ActivityConfigurable> configurables = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<>()));

    private AndroidConfig() {
    }

    public static void setApplication(Application app) {
        application = app;
    }

    /**
     * The application set with setApplication, else the launch activity's, else null.
     */
    public static Application getApplication() {
        if (application == null && launchActivity != null) {
            return launchActivity.getApplication();
        }
        return application;
    }

    /**
     * Makes activity the launch activity and hands it to every object that asked for an activity
     * and takes one (ActivityConfigurable).
     */
    public static void setLaunchActivity(Activity activity) {
        launchActivity = activity;
        ActivityConfigurable[] targets;
        synchronized (configurables) {
            targets = configurables.toArray(new ActivityConfigurable[0]);
        }
        for (ActivityConfigurable target : targets) {
            target.setActivity(activity);
        }
    }

    public static Activity getLaunchActivity() {
        return launchActivity;
    }

    /**
     * The activity that requester (an object or a class) works on. The program has one activity,
     * the launch activity. A requester that takes an activity also gets each later launch activity.
     */
    public static Activity getActivity(Object requester) {
        if (requester instanceof ActivityConfigurable) {
            configurables.add((ActivityConfigurable) requester);
        }
        return launchActivity;
    }

    public static void registerActivityLifecycleListener(ActivityLifecycleListener listener) {
        listeners.add(listener);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onResume() {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onResume();
        }
    }

    public static void onDestroy() {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onDestroy();
        }
    }
}
