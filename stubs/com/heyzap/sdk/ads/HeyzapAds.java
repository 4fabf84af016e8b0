// Stand-in for the Heyzap (Fyber) ads SDK's HeyzapAds (com.heyzap.sdk.ads, not served by any registry); ad services are not rebuilt.
package com.heyzap.sdk.ads;

import android.app.Activity;

/**
 * Starts the network. Fetched ads of every format become available only after start.
 */
public final class HeyzapAds {
    private static boolean started;

    private HeyzapAds() {
    }

    public static void start(String publisherId, Activity activity) {
        started = publisherId != null && !publisherId.isEmpty();
    }

    public static boolean hasStarted() {
        return started;
    }

    public static void setThirdPartyVerboseLogging(boolean verbose) {
    }

    /** The network's test suite is not rebuilt; nothing opens. */
    public static void startTestActivity(Activity activity) {
    }

    public interface OnStatusListener {
        void onShow(String tag);

        void onClick(String tag);

        void onHide(String tag);

        void onFailedToShow(String tag);

        void onAvailable(String tag);

        void onFailedToFetch(String tag);

        void onAudioStarted();

        void onAudioFinished();
    }

    public interface OnIncentiveResultListener {
        void onComplete(String tag);

        void onIncomplete(String tag);
    }

    public interface BannerListener {
        void onAdLoaded(BannerAdView view);

        void onAdError(BannerAdView view, BannerError error);

        void onAdClicked(BannerAdView view);
    }

    public static class BannerError {
        private final String message;

        BannerError(String message) {
            this.message = message;
        }

        public String getErrorMessage() {
            return message;
        }

        public int getErrorCode() {
            return 0;
        }
    }
}
