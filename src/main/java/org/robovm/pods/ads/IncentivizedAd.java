/*
 * Static entry point for incentivized ads. One platform instance serves every network, and each
 * call passes the network and optional tag on to it. load and show go ahead only once
 * AdNetworkSetup reports the network as set up. Both listeners are static and can be replaced or
 * cleared at any time.
 */
package org.robovm.pods.ads;

import org.robovm.pods.Log;
import org.robovm.pods.Platform;

public final class IncentivizedAd {
    /**
     * Resolved once, when the class initializes; all networks share this instance.
     */
    private static final IncentivizedAdInternal ad = Platform.getPlatform().getInstance(IncentivizedAdInternal.class);

    private static AdListener adListener;
    private static IncentivizedAdResultListener adResultListener;

    public static void setListener(AdListener listener) {
        IncentivizedAd.adListener = listener;
    }

    static AdListener getListener() {
        return adListener;
    }

    /**
     * Package-private, so only code in this package can initialize a network on the shared
     * instance.
     */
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
     * A missing setup is only logged. An ad that is not ready is logged and also sent to
     * onShowError with the same network and tag, if an AdListener is set.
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

    public static void setIncentivizedResultListener(IncentivizedAdResultListener listener) {
        IncentivizedAd.adResultListener = listener;
    }

    /**
     * Read back inside the package so implementations can report results; null when none was set.
     */
    static IncentivizedAdResultListener getIncentivizedResultListener() {
        return adResultListener;
    }
}
