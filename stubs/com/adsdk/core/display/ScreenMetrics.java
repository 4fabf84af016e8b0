// Stand-in for the ad SDK core's ScreenMetrics (com.adsdk, not served by any registry); ad services are not rebuilt.
package com.adsdk.core.display;

/** A screen's diagonal in inches and its density (pixels per dp). */
public class ScreenMetrics {
    private final double screenInches;
    private final float density;

    public ScreenMetrics(double screenInches, float density) {
        this.screenInches = screenInches;
        this.density = density;
    }

    public double getScreenInches() {
        return screenInches;
    }

    public float getDensity() {
        return density;
    }
}
