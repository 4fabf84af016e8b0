// Stand-in for the RoboPods cross-platform layer's CrashlyticsEventTracker (org.robovm.pods.analytics, not served by any registry).
package org.robovm.pods.analytics;

/**
 * Sends events to Crashlytics through the platform's AndroidCrashlyticsEventTracker; without one they are dropped.
 */
public class CrashlyticsEventTracker extends PlatformEventTracker {
}
