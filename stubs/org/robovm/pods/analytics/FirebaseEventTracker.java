// Stand-in for the RoboPods cross-platform layer's FirebaseEventTracker (org.robovm.pods.analytics, not served by any registry).
package org.robovm.pods.analytics;

/**
 * Sends events to Firebase through the platform's AndroidFirebaseEventTracker; without one they are dropped.
 */
public class FirebaseEventTracker extends PlatformEventTracker {
}
