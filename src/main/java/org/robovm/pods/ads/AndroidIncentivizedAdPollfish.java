/*
 * Holds the Pollfish entry points for incentivized ads. setup, load and show have empty bodies,
 * and isReady always returns false.
 */
package org.robovm.pods.ads;

import android.app.Activity;

import org.robovm.pods.android.AndroidConfig;

final class AndroidIncentivizedAdPollfish {

    private static boolean available;
    private static boolean loadHide;

    public static void setup() {
    }

    static {
        // Runs load(null) once when the class is initialized; load has an empty body.
        load(null);
    }

    public static void load(String tag) {
    }

    public static boolean isReady(String tag) {
        return false;
    }

    public static void show(String tag) {
    }

    private static AdListener listener() {
        return IncentivizedAd.getListener();
    }

    private static IncentivizedAdResultListener incentiveListener() {
        return IncentivizedAd.getIncentivizedResultListener();
    }

    private static Activity activity() {
        return AndroidConfig.getActivity(IncentivizedAd.class);
    }
}
