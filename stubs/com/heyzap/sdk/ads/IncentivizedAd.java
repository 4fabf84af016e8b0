// Stand-in for the Heyzap (Fyber) ads SDK's IncentivizedAd (com.heyzap.sdk.ads, not served by any registry); ad services are not rebuilt.
package com.heyzap.sdk.ads;

import android.app.Activity;

/**
 * A shown video reports whether the viewer watched it to the end: onComplete, or onIncomplete when
 * the viewer skips it.
 */
public final class IncentivizedAd {
    private static final FullscreenAds ads = new FullscreenAds();
    private static HeyzapAds.OnIncentiveResultListener resultListener;
    private static boolean viewerSkips;

    private IncentivizedAd() {
    }

    /** Stand-in only: whether the viewer skips the videos shown from now on (a test's own call). */
    public static void setViewerSkips(boolean skips) {
        viewerSkips = skips;
    }

    public static void setOnStatusListener(HeyzapAds.OnStatusListener listener) {
        ads.listener = listener;
    }

    public static void setOnIncentiveResultListener(HeyzapAds.OnIncentiveResultListener listener) {
        resultListener = listener;
    }

    public static void fetch() {
        fetch(FullscreenAds.DEFAULT_TAG);
    }

    public static void fetch(String tag) {
        ads.fetch(tag);
    }

    public static boolean isAvailable() {
        return isAvailable(FullscreenAds.DEFAULT_TAG);
    }

    public static boolean isAvailable(String tag) {
        return ads.isAvailable(tag);
    }

    public static void display(Activity activity) {
        display(activity, FullscreenAds.DEFAULT_TAG);
    }

    public static void display(Activity activity, String tag) {
        ads.display(tag, () -> {
            if (resultListener == null) return;
            if (viewerSkips) {
                resultListener.onIncomplete(tag);
            } else {
                resultListener.onComplete(tag);
            }
        });
    }
}
