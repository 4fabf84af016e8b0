// Stand-in for the ad SDK core's AdEventInfo (com.adsdk, not served by any registry); ad services are not rebuilt.
package com.adsdk.core.util;

public class AdEventInfo {
}
