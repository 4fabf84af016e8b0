// Stand-in for the RoboPods cross-platform layer's ActivityConfigurable (org.robovm.pods.android, not served by any registry).
package org.robovm.pods.android;

import android.app.Activity;

/**
 * An object that works on an activity. AndroidConfig hands it each new launch activity.
 */
public interface ActivityConfigurable {
    void setActivity(Activity activity);
}
