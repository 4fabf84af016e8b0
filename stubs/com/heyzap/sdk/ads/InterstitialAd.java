// Stand-in for the Heyzap (Fyber) ads SDK's InterstitialAd (com.heyzap.sdk.ads, not served by any registry); ad services are not rebuilt.
package com.heyzap.sdk.ads;

import android.app.Activity;

public final class InterstitialAd {
    private static final FullscreenAds ads = new FullscreenAds();

    private InterstitialAd() {
    }

    public static void setOnStatusListener(HeyzapAds.OnStatusListener listener) {
        ads.listener = listener;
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
        ads.display(tag, () -> { });
    }
}
