// Part of the stand-in for the RoboPods cross-platform layer (org.robovm.pods, not served by any registry):
// the Android side of Platform, loaded only on Android.
package org.robovm.pods;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.robovm.pods.android.ActivityConfigurable;
import org.robovm.pods.android.AndroidConfig;

final class AndroidSupport {
    private AndroidSupport() {
    }

    /** Created implementations that take an activity get the launch activity now and later ones. */
    static void created(Object instance) {
        if (instance instanceof ActivityConfigurable) {
            AndroidConfig.getActivity(instance);
        }
    }

    static void runOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            Activity activity = AndroidConfig.getLaunchActivity();
            if (activity != null) {
                activity.runOnUiThread(runnable);
            } else {
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        }
    }
}
