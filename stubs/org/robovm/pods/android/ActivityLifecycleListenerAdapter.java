// Stand-in for the RoboPods cross-platform layer's ActivityLifecycleListenerAdapter (org.robovm.pods.android, not served by any registry).
package org.robovm.pods.android;

import android.content.Intent;

/**
 * An ActivityLifecycleListener that does nothing; callers override what they need.
 */
public abstract class ActivityLifecycleListenerAdapter implements ActivityLifecycleListener {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }
}
