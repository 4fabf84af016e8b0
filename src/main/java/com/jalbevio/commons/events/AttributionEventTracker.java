package com.jalbevio.commons.events;

import org.robovm.pods.analytics.PlatformEventTracker;

/**
 * Purchase attribution to ad networks; adds nothing, the platform tracker supplies all behaviour.
 */
public class AttributionEventTracker extends PlatformEventTracker {

}
