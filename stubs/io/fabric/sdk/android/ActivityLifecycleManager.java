// Stand-in for the Fabric core's ActivityLifecycleManager (io.fabric.sdk.android, not served by any registry).
package io.fabric.sdk.android;

import android.app.Application;

public class ActivityLifecycleManager {

    /**
     * Activity lifecycle callbacks of a kit; they are registered with the Application.
     */
    public abstract static class Callbacks implements Application.ActivityLifecycleCallbacks {
    }
}
