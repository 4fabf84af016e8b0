/*
 * Static entry point for interstitials. It resolves one platform instance and passes the network
 * and optional tag to it. load and show need AdNetworkSetup to report the network as set up. show
 * also needs isReady to be true; otherwise it reports onShowError.
 */
package org.robovm.pods.ads;

import org.robovm.pods.Log;
import org.robovm.pods.Platform;

public final class InterstitialAd {
    /**
     * Resolved once, when the class initializes, and shared by every network.
     */
    private static final InterstitialAdInternal ad = Platform.getPlatform().getInstance(InterstitialAdInternal.class);

    private static AdListener adListener;

    public static void setListener(AdListener listener) {
        InterstitialAd.adListener = listener;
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
     * Not ready: log, then onShowError if a listener is set. Not set up: log only, with no
     * callback.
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
}
