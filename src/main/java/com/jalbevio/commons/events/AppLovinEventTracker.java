/*
 * AppLovin tracker type that adds nothing to PlatformEventTracker.
 */
package com.jalbevio.commons.events;

import org.robovm.pods.analytics.PlatformEventTracker;

public class AppLovinEventTracker extends PlatformEventTracker {

}
