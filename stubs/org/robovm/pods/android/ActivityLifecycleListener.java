// Stand-in for the RoboPods cross-platform layer's ActivityLifecycleListener (org.robovm.pods.android, not served by any registry).
package org.robovm.pods.android;

import android.content.Intent;

/**
 * Receives the launch activity's lifecycle calls through AndroidConfig.
 */
public interface ActivityLifecycleListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onResume();

    void onDestroy();
}
