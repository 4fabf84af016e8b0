// Stand-in for the RoboPods cross-platform layer's FacebookEventTracker (org.robovm.pods.analytics, not served by any registry).
package org.robovm.pods.analytics;

/**
 * Sends events to Facebook through the platform's AndroidFacebookEventTracker; without one they are dropped.
 */
public class FacebookEventTracker extends PlatformEventTracker {
}
