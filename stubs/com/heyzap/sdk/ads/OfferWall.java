// Stand-in for the Heyzap (Fyber) ads SDK's OfferWall and its virtual currency server (com.heyzap.sdk.ads, not served by any registry); ad services are not rebuilt.
package com.heyzap.sdk.ads;

import android.app.Activity;

/**
 * The wall, and the user's currency account: each completed offer is a transaction; an update
 * reports the coins earned since the previous update and the latest transaction id.
 */
public final class OfferWall {
    private static final FullscreenAds ads = new FullscreenAds();
    private static int transactions;
    private static double unreported;

    private OfferWall() {
    }

    /** Stand-in only: the user completes an offer worth coins (a test's own call). */
    public static void completeOffer(double coins) {
        transactions++;
        unreported += coins;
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

    public static void display(Activity activity, String tag) {
        ads.display(tag != null ? tag : FullscreenAds.DEFAULT_TAG, () -> { });
    }

    public static void requestVirtualCurrencyUpdate(VirtualCurrencyCallback callback) {
        if (!HeyzapAds.hasStarted() || transactions == 0) {
            callback.onError(new VirtualCurrencyErrorResponse(
                    HeyzapAds.hasStarted() ? "No transactions" : "Not started"));
            return;
        }
        double delta = unreported;
        unreported = 0;
        callback.onSuccess(new VirtualCurrencyResponse("transaction-" + transactions, delta));
    }

    public interface VirtualCurrencyCallback {
        void onSuccess(VirtualCurrencyResponse response);

        void onError(VirtualCurrencyErrorResponse response);
    }

    public static class VirtualCurrencyResponse {
        private final String latestTransactionId;
        private final double deltaOfCoins;

        VirtualCurrencyResponse(String latestTransactionId, double deltaOfCoins) {
            this.latestTransactionId = latestTransactionId;
            this.deltaOfCoins = deltaOfCoins;
        }

        public String getLatestTransactionId() {
            return latestTransactionId;
        }

        public double getDeltaOfCoins() {
            return deltaOfCoins;
        }
    }

    public static class VirtualCurrencyErrorResponse {
        private final String message;

        VirtualCurrencyErrorResponse(String message) {
            this.message = message;
        }

        public String getErrorMessage() {
            return message;
        }
    }
}
