// Stand-in for the ad SDK core's VideoAd (com.adsdk, not served by any registry); ad services are not rebuilt.
package com.adsdk.core.ad;

public class VideoAd {
}
