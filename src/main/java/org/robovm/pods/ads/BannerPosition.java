package org.robovm.pods.ads;

/**
 * Where a banner is shown: along the top or the bottom edge of the screen.
 */
public enum BannerPosition {
    /**
     * Only these two edges can hold a banner.
     */
    Top, Bottom
}
