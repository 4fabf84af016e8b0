/*
 * Static entry point for offerwalls. It resolves one platform instance and passes the network and
 * optional tag to it. It holds the AdListener and reward listener that implementations read back
 * through the package-private getters. load, show and requestRewards first need AdNetworkSetup to
 * report the network as set up.
 */
package org.robovm.pods.ads;

import org.robovm.pods.Log;
import org.robovm.pods.Platform;

public final class Offerwall {
    /**
     * Resolved once, when the class initializes, and shared by every network.
     */
    private static final OfferwallInternal ad = Platform.getPlatform().getInstance(OfferwallInternal.class);

    private static AdListener adListener;
    private static OfferwallRewardListener rewardListener;

    public static void setListener(AdListener listener) {
        Offerwall.adListener = listener;
    }

    static AdListener getListener() {
        return adListener;
    }

    static void setup(AdNetwork network) {
        ad.setup(network);
    }

    public static void load(AdNetwork network) {
        load(network, null);
    }

    public static void load(AdNetwork network, String tag) {
        if (AdNetworkSetup.isSetup(network)) {
            ad.load(network, tag);
        } else {
            Log.err("Need to setup ad network before loading: " + network);
        }
    }

    public static boolean isReady(AdNetwork network) {
        return isReady(network, null);
    }

    public static boolean isReady(AdNetwork network, String tag) {
        return ad.isReady(network, tag);
    }

    public static void show(AdNetwork network) {
        show(network, null);
    }

    /**
     * Not ready: log, then onShowError if a listener is set. Not set up: log only.
     */
    public static void show(AdNetwork network, String tag) {
        if (AdNetworkSetup.isSetup(network)) {
            if (isReady(network, tag)) {
                ad.show(network, tag);
            } else {
                Log.err("Ad is not ready yet!");
                if (adListener != null) {
                    adListener.onShowError(network, tag);
                }
            }
        } else {
            Log.err("Need to setup ad network before showing: " + network);
        }
    }

    public static void requestRewards(AdNetwork network) {
        requestRewards(network, null);
    }

    /**
     * Whether a reward arrives depends on the implementation; the Android Tapjoy one refuses when
     * no reward listener is set.
     */
    public static void requestRewards(AdNetwork network, String tag) {
        if (AdNetworkSetup.isSetup(network)) {

            ad.requestRewards(network, tag);
        } else {
            Log.err("Need to setup ad network before requesting rewards: " + network);
        }
    }

    public static void setRewardListener(OfferwallRewardListener rewardListener) {
        Offerwall.rewardListener = rewardListener;
    }

    /**
     * Read on each callback by implementations, so replacing the listener takes effect for later
     * rewards.
     */
    static OfferwallRewardListener getRewardListener() {
        return rewardListener;
    }
}
