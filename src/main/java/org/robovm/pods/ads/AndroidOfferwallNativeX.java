/*
 * Connects the Action ad SDK to the Offerwall listeners. setup builds one AdEventDataListener,
 * which load and show pass to the SDK, and registers a redeem listener that totals reward balances
 * into a reward callback. The last non-null tag given to load is kept in a static field. That
 * stored tag replaces a null tag in later calls and is the tag both listeners report. Before setup
 * runs, load and show pass a null event listener.
 */
package org.robovm.pods.ads;

import android.app.Activity;

import com.adsdk.core.Action;
import com.adsdk.core.ad.RedeemReward;
import com.adsdk.core.util.AdEventInfo;
import com.d.c.listener.AdEventDataListener;
import com.d.c.listener.RedeemListener;
import com.d.c.model.AdSession;
import com.sdk.client.payment.balance.Balance;

import org.robovm.pods.Log;
import org.robovm.pods.android.AndroidConfig;

final class AndroidOfferwallNativeX {

    /**
     * Last non-null tag passed to load; it stays null until load receives one.
     */
    private static String tag;
    private static AdEventDataListener adEventListener;

    public static void setup() {
        adEventListener = new AdEventDataListener() {
            @Override
            public void onEvent(AdSession adSession, AdEventInfo adEventInfo, String jsonResponseString) {
                // Maps SDK session states to AdListener calls. NO_AD, ERROR and EXPIRED all report
                // a load error, and states not listed are ignored.
                switch (adSession) {
                    case FETCHED:
                        if (listener() != null) {
                            listener().onLoad(AdNetwork.NativeX, tag);
                        }
                        break;
                    case NO_AD:
                        // No ads available
                        if (listener() != null) {
                            listener().onLoadError(AdNetwork.NativeX, tag);
                        }
                        break;
                    case ERROR:
                    case EXPIRED:
                        if (listener() != null) {
                            listener().onLoadError(AdNetwork.NativeX, tag);
                        }
                        break;
                    case DISPLAYED:
                        // Ad is being displayed
                        if (listener() != null) {
                            listener().onShow(AdNetwork.NativeX, tag);
                        }
                        break;
                    case ALREADY_SHOWN:
                        // Ad was already shown
                        if (listener() != null) {
                            listener().onShowError(AdNetwork.NativeX, tag);
                        }
                        break;
                    case USER_NAVIGATES_OUT_OF_APP:
                        // User has clicked on ad
                        if (listener() != null) {
                            listener().onClick(AdNetwork.NativeX, tag);
                        }
                        break;
                    case AD_CONVERTED:
                        // User converted the ad
                        requestRewards(tag);
                        break;
                    case DISMISSED:
                        // Ad was dismissed
                        if (listener() != null) {
                            listener().onHide(AdNetwork.NativeX, tag);
                        }
                        break;
                }
            }
        };

        Action.setRedeemListener(new RedeemListener() {
            @Override
            public void onRedeem(RedeemReward redeemReward) {
                // The amounts of all balances are summed: balances of 5 and 2.5 report 7.5, and an
                // empty array still reports 0.
                double total = 0;
                Balance[] balances = redeemReward.getBalances();
                for (Balance balance : balances) {
                    total += balance.getAmount();
                }

                if (rewardListener() != null) {
                    rewardListener().onRewardReceived(AdNetwork.NativeX, tag, total);
                }
            }
        });
    }

    public static void load(String tag) {
        if (tag != null) {
            // Only a non-null tag overwrites the stored one, so load(null) reuses the previous
            // tag.
            AndroidOfferwallNativeX.tag = tag;
        }
        // The parameter shadows the field; here a null argument is replaced by the stored tag.
        tag = tag != null ? tag : AndroidOfferwallNativeX.tag;
        Action.load(activity(), tag, adEventListener);
    }

    public static void show(String tag) {
        // show and isReady never update the stored tag, so a non-null tag here applies to this
        // call only.
        tag = tag != null ? tag : AndroidOfferwallNativeX.tag;
        Action.show(activity(), tag, adEventListener);
    }

    public static boolean isReady(String tag) {
        tag = tag != null ? tag : AndroidOfferwallNativeX.tag;
        return Action.isReady(tag);
    }

    public static void requestRewards(String tag) {
        // Nothing is requested from the SDK here; an error is logged only when no reward listener
        // is set.
        if (rewardListener() == null) {
            Log.err("Need to set a reward listener to request rewards!");
        }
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
