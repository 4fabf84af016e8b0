package org.robovm.pods.ads;

/**
 * How a banner appears and disappears.
 */
public enum BannerTransitionType {
    /**
     * The only transition type there is.
     */
    NONE
}
