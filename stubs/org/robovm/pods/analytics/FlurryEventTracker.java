// Stand-in for the RoboPods cross-platform layer's FlurryEventTracker (org.robovm.pods.analytics, not served by any registry).
package org.robovm.pods.analytics;

/**
 * Sends events to Flurry through the platform's AndroidFlurryEventTracker; without one they are dropped.
 */
public class FlurryEventTracker extends PlatformEventTracker {
}
