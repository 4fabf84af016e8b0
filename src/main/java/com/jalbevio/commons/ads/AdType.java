/*
 * Ad formats used as keys for the tracked counts.
 */
package com.jalbevio.commons.ads;

public enum AdType {
    Banner,
    Interstitial,
    Video,
    Survey,
    Offerwall,
}
