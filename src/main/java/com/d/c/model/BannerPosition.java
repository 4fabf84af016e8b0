/*
 * Computes the rectangle for a banner pinned to the top or bottom of an area. init must run before
 * computeBounds. It stores banner sizes in pixels, scaled from fixed dp sizes by screen density,
 * and counts the device as a tablet when its screen exceeds 5.5 inches. computeBounds picks a size
 * by orientation and device class, centers it horizontally and clamps it to the area width. Until
 * init runs, every size is 0.
 */
package com.d.c.model;

import android.app.Activity;
import android.graphics.Rect;

import com.adsdk.core.display.ScreenMetrics;
import com.d.c.manager.DensityUtils;

public enum BannerPosition {
    TOP, BOTTOM;

    private static int phonePortraitWidth;
    private static int phonePortraitHeight;
    private static int phoneLandscapeWidth;
    private static int phoneLandscapeHeight;
    private static int tabletPortraitWidth;
    private static int tabletPortraitHeight;
    private static int tabletLandscapeWidth;
    private static int tabletLandscapeHeight;
    private static boolean isTablet;
    private static boolean initialized = false;

    static public final void init(Activity mainActivity) {
        if (!initialized) {
            // Only the first call measures; later calls keep the first values, even when given
            // another activity.
            initialized = true;

            ScreenMetrics metric = DensityUtils.getScreenMetrics(mainActivity);
            isTablet = metric.getScreenInches() > 5.5;

            // phone
            phonePortraitWidth = (int) (320 * metric.getDensity());
            phonePortraitHeight = (int) (50 * metric.getDensity());
            // For example, at density 2.0 the phone landscape banner is 960 by 64 pixels.
            phoneLandscapeWidth = (int) (480 * metric.getDensity());
            phoneLandscapeHeight = (int) (32 * metric.getDensity());

            // tablet
            tabletPortraitWidth = (int) (768 * metric.getDensity());
            tabletPortraitHeight = (int) (66 * metric.getDensity());
            tabletLandscapeWidth = (int) (1024 * metric.getDensity());
            tabletLandscapeHeight = (int) (66 * metric.getDensity());
        }
    }

    public Rect computeBounds(int left, int top, int right, int bottom) {
        int width = (right - left);
        int height = (bottom - top);
        // Orientation comes from the passed area rather than the device, and a square area counts
        // as portrait.
        boolean landscape = width > height;

        int bannerWidth;
        int bannerHeight;

        if (landscape) {
            if (isTablet) {
                bannerWidth = tabletLandscapeWidth;
                bannerHeight = tabletLandscapeHeight;
            } else {
                bannerWidth = phoneLandscapeWidth;
                bannerHeight = phoneLandscapeHeight;
            }
        } else {
            if (isTablet) {
                bannerWidth = tabletPortraitWidth;
                bannerHeight = tabletPortraitHeight;
            } else {
                bannerWidth = phonePortraitWidth;
                bannerHeight = phonePortraitHeight;
            }
        }

        int leftOffset = 0;
        // A banner narrower than the area is centered: with an area 1080 wide and a banner 640
        // wide, the offset is 220. Otherwise the offset stays 0 and the width is clamped to the
        // area width.
        if (bannerWidth < width) {
            leftOffset = ((width - bannerWidth) / 2);
        } else
            bannerWidth = Math.min(width, bannerWidth);

        Rect bounds;
        switch (this) {
            case BOTTOM:
                // Horizontal positions start from x 0 rather than left, and the TOP banner starts
                // at y 0 rather than top. Only BOTTOM uses a passed edge.
                bounds = new Rect(leftOffset, bottom - bannerHeight, bannerWidth + leftOffset, bottom);
                break;
            case TOP:
            default:
                bounds = new Rect(leftOffset, 0, bannerWidth + leftOffset, bannerHeight);
                break;
        }
        return bounds;
    }
}
