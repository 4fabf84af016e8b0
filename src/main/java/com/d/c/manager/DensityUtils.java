package com.d.c.manager;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.adsdk.core.display.ScreenMetrics;

/**
 * Measures the screen an activity is shown on.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    /**
     * The screen's diagonal in inches, from its size in pixels and its dots per inch, and its
     * density.
     */
    public static ScreenMetrics getScreenMetrics(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Each axis uses its own dpi, since xdpi and ydpi can differ.
        double widthInches = metrics.widthPixels / (double) metrics.xdpi;
        double heightInches = metrics.heightPixels / (double) metrics.ydpi;
        // Diagonal by Pythagoras: 1080 x 1920 px at 480 dpi gives 2.25 by 4 inches, about 4.59
        // inches across.
        return new ScreenMetrics(Math.sqrt(widthInches * widthInches + heightInches * heightInches), metrics.density);
    }
}
