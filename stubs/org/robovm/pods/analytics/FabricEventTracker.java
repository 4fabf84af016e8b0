// Stand-in for the RoboPods cross-platform layer's FabricEventTracker (org.robovm.pods.analytics, not served by any registry).
package org.robovm.pods.analytics;

/**
 * Sends events to Fabric through the platform's AndroidFabricEventTracker; without one they are dropped.
 */
public class FabricEventTracker extends PlatformEventTracker {
}
