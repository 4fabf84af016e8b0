package org.robovm.pods.ads;

/**
 * Base class for interstitials, incentivized ads and offerwalls.
 */
interface AdInternal {

    /**
     * Sets up the network interstitial, incentivized or offerwall.
     */
    void setup(AdNetwork network);

    /**
     * Loads an interstitial, incentivized or offerwall. The network must
     * have been setup for this type of ad.
     */
    void load(AdNetwork network, String tag);

    /**
     * Checks if interstitial, incentivized or offerwall has been loaded and
     * is ready to be shown / played.
     */
    boolean isReady(AdNetwork network, String tag);
}
