// Stand-in for the Fabric core's Fabric (io.fabric.sdk.android, not served by any registry).
package io.fabric.sdk.android;

/**
 * The Fabric host of the kits. The program never starts Fabric in debug mode, so it reports a
 * release build.
 */
public class Fabric {
    public static boolean isDebuggable() {
        return false;
    }
}
