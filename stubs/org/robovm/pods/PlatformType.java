// Stand-in for the RoboPods cross-platform layer's PlatformType (org.robovm.pods, not served by any registry).
package org.robovm.pods;

/**
 * The platform the program runs on. Desktop and server runs count as Headless: the layer has no
 * desktop implementations, only headless ones.
 */
public enum PlatformType {
    Android("Android"), iOS("IOS"), Headless("Headless");

    /** The prefix of this platform's implementation classes, e.g. AndroidInterstitialAd. */
    final String prefix;

    PlatformType(String prefix) {
        this.prefix = prefix;
    }
}
