/*
 * Mutable counters of impressions and clicks for one ad type.
 */
package com.jalbevio.commons.ads;

public class AdInfo {
    public int impressions;
    public int clicks;
}
