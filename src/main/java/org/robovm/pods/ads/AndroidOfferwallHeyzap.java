/*
 * Adapts Heyzap's OfferWall to the Offerwall listeners and turns Heyzap virtual-currency updates
 * into reward callbacks. setup must run first: it registers the status listener and builds
 * currencyCallback, which requestRewards hands to Heyzap. The last transaction id seen is kept in
 * the Activity's preferences, so a repeated response is not rewarded twice. Null, repeated,
 * zero-coin and error responses retry through requestRewards while requestCounter stays below
 * three. The counter is only ever incremented here, so after three such responses no further
 * automatic retries happen.
 */
package org.robovm.pods.ads;

import android.app.Activity;
import android.content.SharedPreferences;

import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.OfferWall;

import org.robovm.pods.android.AndroidConfig;

final class AndroidOfferwallHeyzap {
    /**
     * Preference key under which the latest handled transaction id is stored.
     */
    private static final String TRANSACTION_ID_KEY = "fyber_transaction_id_key";

    private static OfferWall.VirtualCurrencyCallback currencyCallback;
    /**
     * Number of failed or empty currency responses, shared by all requests; retries are issued
     * only while it is below three.
     */
    private static int requestCounter;

    public static void setup() {
        OfferWall.setOnStatusListener(new HeyzapAds.OnStatusListener() {
            @Override
            public void onShow(String s) {
                if (listener() != null) {
                    listener().onShow(AdNetwork.Heyzap, s);
                }
            }

            @Override
            public void onClick(String s) {
                if (listener() != null) {
                    listener().onClick(AdNetwork.Heyzap, s);
                }
            }

            @Override
            public void onHide(String s) {
                if (listener() != null) {
                    listener().onHide(AdNetwork.Heyzap, s);
                }
            }

            @Override
            public void onFailedToShow(String s) {
                if (listener() != null) {
                    listener().onShowError(AdNetwork.Heyzap, s);
                }
            }

            @Override
            public void onAvailable(String s) {
                if (listener() != null) {
                    listener().onLoad(AdNetwork.Heyzap, s);
                }
            }

            @Override
            public void onFailedToFetch(String s) {
                if (listener() != null) {
                    listener().onLoadError(AdNetwork.Heyzap, s);
                }
            }

            @Override
            public void onAudioStarted() {
                // ignore
            }

            @Override
            public void onAudioFinished() {
                // ignore
            }

        });

        currencyCallback = new OfferWall.VirtualCurrencyCallback() {
            @Override
            public void onSuccess(OfferWall.VirtualCurrencyResponse virtualCurrencyResponse) {
                // The stored id is null on first use, so the first response that carries a
                // transaction id counts as new.
                String currentId = getLastTransactionId();

                // A null response or an already-seen id means nothing new was earned. This counts
                // as a failure: the counter goes 0 to 1 with a retry, 1 to 2 with a retry, then 2
                // to 3 with no retry.
                if (virtualCurrencyResponse == null
                        || virtualCurrencyResponse.getLatestTransactionId().equals(currentId)) {
                    requestCounter++;

                    // Retry until three requests have failed
                    if (requestCounter < 3) {
                        requestRewards(null);
                    }
                    return;
                }

                // Store last transaction id
                storeLastTransactionId(virtualCurrencyResponse.getLatestTransactionId());

                // Collect reward
                if (virtualCurrencyResponse.getDeltaOfCoins() > 0) {
                    if (rewardListener() != null) {
                        rewardListener().onRewardReceived(AdNetwork.Heyzap, null, virtualCurrencyResponse.getDeltaOfCoins());
                    }
                } else {
                    // A new transaction with no positive coin delta is counted as a failure and
                    // retried under the same limit.
                    requestCounter++;

                    // Retry until three requests have failed
                    if (requestCounter < 3) {
                        requestRewards(null);
                    }
                }
            }

            @Override
            public void onError(OfferWall.VirtualCurrencyErrorResponse virtualCurrencyErrorResponse) {
                // Errors count toward the same three-attempt limit, and the retry is issued before
                // the error message is printed.
                requestCounter++;

                // Retry until three requests have failed
                if (requestCounter < 3) {
                    requestRewards(null);
                }

                if (virtualCurrencyErrorResponse != null) {
                    System.err.println(virtualCurrencyErrorResponse.getErrorMessage());
                }
            }
        };
    }

    public static void requestRewards(String tag) {
        OfferWall.requestVirtualCurrencyUpdate(currencyCallback);
    }

    public static void load(String tag) {
        if (tag != null) {
            OfferWall.fetch(tag);
        } else {
            OfferWall.fetch();
        }
    }

    public static boolean isReady(String tag) {
        return tag != null ? OfferWall.isAvailable(tag) : OfferWall.isAvailable();
    }

    public static void show(String tag) {
        // Nothing is displayed when no offerwall is available. The tag is passed through as given,
        // whereas load and isReady switch overloads when it is null.
        if (isReady(tag)) {
            OfferWall.display(activity(), tag);
        }
    }

    private static void storeLastTransactionId(String string) {
        // Mode 0 is private preferences for the Activity from AndroidConfig, and commit writes
        // them synchronously before returning.
        SharedPreferences.Editor editor = activity().getPreferences(0).edit();
        editor.putString(TRANSACTION_ID_KEY, string);
        editor.commit();
    }

    private static String getLastTransactionId() {
        return activity().getPreferences(0).getString(TRANSACTION_ID_KEY, null);
    }

    private static AdListener listener() {
        return Offerwall.getListener();
    }

    private static OfferwallRewardListener rewardListener() {
        return Offerwall.getRewardListener();
    }

    private static Activity activity() {
        return AndroidConfig.getActivity(Offerwall.class);
    }

}
