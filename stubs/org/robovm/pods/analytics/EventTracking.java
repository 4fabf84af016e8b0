// Stand-in for the RoboPods cross-platform layer's EventTracking (org.robovm.pods.analytics, not served by any registry).
package org.robovm.pods.analytics;

import java.util.Map;

/**
 * Something that records analytics events. data holds the event's parameters under their
 * analytics names; eventData holds every field of the event object under its own name, with its
 * raw value.
 */
public interface EventTracking {
    void trackEvent(String event, Map<String, ?> data, Map<String, ?> eventData);
}
