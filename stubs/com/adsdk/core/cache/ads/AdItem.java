// Stand-in for the ad SDK core's AdItem (com.adsdk, not served by any registry); ad services are not rebuilt.
package com.adsdk.core.cache.ads;

public class AdItem {
}
