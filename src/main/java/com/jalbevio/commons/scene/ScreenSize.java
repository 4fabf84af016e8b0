/*
 * Lists six portrait pixel resolutions, each with a display label.
 */
package com.jalbevio.commons.scene;

public enum ScreenSize {

    _3_5(640, 960, "3.5\""),
    _4(640, 1136, "4\""),
    _4_7(750, 1334, "4.7\""),
    _5_5(1242, 2208, "5.5\""),
    _iPad(1536, 2048, "iPad"),
    _iPad_Pro(2048, 2732, "iPad Pro");

    /**
     * Height exceeds width in every constant.
     */
    public int width, height;
    public String name;

    private ScreenSize(int width, int height, String name) {
        this.width = width;
        this.height = height;
        this.name = name;
    }
}
