// Stand-in for the RoboPods cross-platform layer's PlatformEventTracker (org.robovm.pods.analytics, not served by any registry).
package org.robovm.pods.analytics;

import java.util.Map;

import org.robovm.pods.Platform;

/**
 * A tracker whose work the platform does: events go to the platform's EventTracking named after the
 * tracker's class (AppLovinEventTracker gives AndroidAppLovinEventTracker on Android). Where the
 * platform has none, events are dropped.
 */
public class PlatformEventTracker extends EventTracker {
    private final EventTracking tracking;

    public PlatformEventTracker() {
        tracking = (EventTracking) Platform.getPlatform().findInstance(getClass(), "");
    }

    @Override
    public void trackEvent(String event, Map<String, ?> data, Map<String, ?> eventData) {
        if (tracking != null) {
            tracking.trackEvent(event, data, eventData);
        }
    }
}
