/*
 * Wires the Tapjoy offerwall SDK into the shared offerwall API: setup builds two listeners, load
 * requests a placement, isReady and show act on it, and requestRewards collects currency.
 * Placement events go to Offerwall's AdListener. Rewards take a chain of calls: fetch the balance,
 * spend all of it, then credit the reward listener with that amount. State is static and shared by
 * every call: the current tag and placement, a count of balance failures, and a flag for the
 * single spend retry. setup must run first, because load and requestRewards hand its listeners to
 * Tapjoy.
 */
package org.robovm.pods.ads;

import android.app.Activity;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;

import org.robovm.pods.Log;
import org.robovm.pods.android.AndroidConfig;

final class AndroidOfferwallTapjoy {
    /**
     * Last non-null tag passed to load or isReady; load(null) reuses it, and the reward callback
     * reports it.
     */
    private static String tag;
    /**
     * Placement from the most recent load; it stays null until the first load, and isReady uses
     * that to load on demand.
     */
    private static TJPlacement placement;

    private static TJPlacementListener listener;
    private static TJGetCurrencyBalanceListener getCurrencyBalanceListener;

    /**
     * Failed balance requests since the last reset; retries stop once it reaches 3.
     */
    private static int requestCounter;

    /**
     * Set once a failed spend has re-requested the balance; reset by each requestRewards call.
     */
    private static boolean spendRetried;

    public static void setup() {
        listener = new TJPlacementListener() {
            @Override
            public void onRequestSuccess(final TJPlacement placement) {
                // The AdListener is fetched from Offerwall on every callback, so one set later
                // still gets events and a null one is skipped.
                if(listener() != null) {
                    listener().onLoad(AdNetwork.Tapjoy, placement != null ? placement.getName() : null);
                }
            }

            @Override
            public void onRequestFailure(final TJPlacement placement, final TJError error) {
                if(listener() != null) {
                    listener().onLoadError(AdNetwork.Tapjoy, placement != null ? placement.getName() : null);
                }
            }

            @Override
            public void onContentReady(final TJPlacement placement) {
            }

            @Override
            public void onContentShow(final TJPlacement placement) {
                if(listener() != null) {
                    listener().onShow(AdNetwork.Tapjoy, placement != null ? placement.getName() : null);
                }
            }

            @Override
            public void onContentDismiss(final TJPlacement placement) {
                if(listener() != null) {
                    listener().onHide(AdNetwork.Tapjoy, placement != null ? placement.getName() : null);
                }
            }

            @Override
            public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
            }

            @Override
            public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
            }
        };

        getCurrencyBalanceListener = new TJGetCurrencyBalanceListener() {
            @Override
            public void onGetCurrencyBalanceResponse(String currencyName, final int balance) {
                // A balance of zero or less is ignored: nothing is spent or reported.
                if (balance > 0) {
                    if (rewardListener() != null) {
                        // Spends the whole balance in one call; the callback holds the balance it
                        // was given, so the amount reported is the amount asked for, not the
                        // remaining one.
                        Tapjoy.spendCurrency(balance, new TJSpendCurrencyListener() {
                            @Override
                            public void onSpendCurrencyResponse(String spentCurrencyName, int remaining) {
                                if (rewardListener() != null) {
                                    // reward the whole balance that was just spent
                                    rewardListener().onRewardReceived(AdNetwork.Tapjoy, tag, balance);
                                } else {
                                    Log.err("Should reward Tapjoy but no listener! User will miss coins!!!");
                                }
                            }

                            @Override
                            public void onSpendCurrencyResponseFailure(final String error) {
                                Log.err(error);
                                // try to request once again
                                if (!spendRetried) {
                                    spendRetried = true;
                                    // Resetting the counter gives the repeated balance request its
                                    // own three attempts.
                                    requestCounter = 0;
                                    Tapjoy.getCurrencyBalance(getCurrencyBalanceListener);
                                }
                            }
                        });
                    } else {
                        Log.err("Have Tapjoy reward but no listener!");
                    }
                }
            }

            @Override
            public void onGetCurrencyBalanceResponseFailure(final String error) {
                // Trace: the first failure sets the counter to 1 and retries, the second to 2 and
                // retries, the third to 3 and stops, so each cycle makes at most three requests.
                requestCounter++;
                if (requestCounter < 3) {
                    Tapjoy.getCurrencyBalance(getCurrencyBalanceListener);
                }

                if(error != null) {
                    Log.err(error);
                }
            }
        };
    }

    public static void load(final String tag) {
        if(tag != null) {
            AndroidOfferwallTapjoy.tag = tag;
        }

        // Example: load(null) after load("wall") requests the "wall" placement again.
        String placementName = tag != null ? tag : AndroidOfferwallTapjoy.tag;

        Tapjoy.setActivity(activity());

        // Each call replaces the stored placement, so isReady and show act only on the newest one.
        placement = Tapjoy.getPlacement(placementName, listener);

        placement.requestContent();
    }

    public static boolean isReady(String tag) {
        // A different non-null tag replaces the stored one and loads its placement; a null tag
        // keeps the current placement.
        if(tag != null && !tag.equals(AndroidOfferwallTapjoy.tag)) {
            AndroidOfferwallTapjoy.tag = tag;

            // force reload of the new ad placement
            load(tag);
        }

        if(placement == null) {
            // ad was not explicitly loaded, load it now
            load(tag);
        }

        return placement.isContentReady();
    }

    public static void show(String tag) {
        // When content is not ready, nothing is shown and no error callback fires from here.
        if(isReady(tag)) {
            placement.showContent();
        }
    }

    public static void requestRewards(final String tag) {
        // The request is refused here; the balance callback checks the listener again before
        // spending.
        if (rewardListener() == null) {
            Log.err("Need to set a reward listener to request rewards!");
            return;
        }

        // Both are reset so each requestRewards call gets three balance attempts and one spend
        // retry.
        requestCounter = 0;
        spendRetried = false;

        Tapjoy.getCurrencyBalance(getCurrencyBalanceListener);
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
