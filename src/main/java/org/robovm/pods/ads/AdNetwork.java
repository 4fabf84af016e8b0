package org.robovm.pods.ads;

/**
 * Ad networks. Available ad networks differ per platform.
 */
public enum AdNetwork {
    /**
     * The first flag is incentivized support and the second offerwall support; Heyzap supports
     * both, Pollfish and TapResearch only incentivized.
     */
    Heyzap(true, true),
    NativeX(false, true),
    Tapjoy(false, true),
    Pollfish(true, false),
    TapResearch(true, false);

    private boolean incentivized;
    private boolean offerwall;

    AdNetwork(boolean incentivized, boolean offerwall) {
        this.incentivized = incentivized;
        this.offerwall = offerwall;
    }

    /**
     *
     * @return True if incentivized is supported.
     */
    public boolean isIncentivized() {
        return incentivized;
    }

    /**
     *
     * @return True if offerwall is supported.
     */
    public boolean isOfferwall() {
        return offerwall;
    }
}
