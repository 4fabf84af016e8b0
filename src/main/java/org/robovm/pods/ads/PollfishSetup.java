/*
 * Holds three static settings with defaults: custom mode on, position MIDDLE_LEFT and padding 5.
 * The setters do no validation, so any int padding or a null position is stored as given. Code
 * that reads the settings later sees the latest values.
 */
package org.robovm.pods.ads;

public final class PollfishSetup {
    public enum Position {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, MIDDLE_LEFT, MIDDLE_RIGHT
    }

    private static boolean customMode = true;
    private static Position position = Position.MIDDLE_LEFT;
    private static int padding = 5;

    public static boolean isCustomMode() {
        return customMode;
    }

    public static void setCustomMode(boolean customMode) {
        PollfishSetup.customMode = customMode;
    }

    public static Position getPosition() {
        return position;
    }

    public static void setPosition(final Position position) {
        PollfishSetup.position = position;
    }

    public static int getPadding() {
        return padding;
    }

    public static void setPadding(final int padding) {
        PollfishSetup.padding = padding;
    }
}
