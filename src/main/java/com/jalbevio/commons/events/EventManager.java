/*
 * Keeps one shared EventTracker built through EventTracker.with from the Firebase, Fabric, Flurry,
 * Facebook, AppLovin, AttributionEventTracker and Crashlytics trackers. It also sends Debug's
 * always-on log messages to the Crashlytics tracker. Start actions wait in a queue until a screen
 * is active and localization is set up; runStartActions then runs them and empties the queue.
 */
package com.jalbevio.commons.events;

import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.commons.util.Debug;
import com.badlogic.gdx.utils.Array;

import org.robovm.pods.Log;
import org.robovm.pods.analytics.CrashlyticsEventTracker;
import org.robovm.pods.analytics.EventTracker;
import org.robovm.pods.analytics.FabricEventTracker;
import org.robovm.pods.analytics.FacebookEventTracker;
import org.robovm.pods.analytics.FirebaseEventTracker;
import org.robovm.pods.analytics.FlurryEventTracker;

public final class EventManager {

	private static EventManager instance;

	private EventTracker tracker;
	private EventTracker crashLogTracker;
	private Array<Runnable> startActions = new Array<>();

	private EventManager () {
		// crashLogTracker is assigned inside the argument list, so it is set before the logger
		// below can use it.
		tracker = EventTracker.with(
				new FirebaseEventTracker(),
				new FabricEventTracker(),
				new FlurryEventTracker(),
				new FacebookEventTracker(),
				new AppLovinEventTracker(),
				new AttributionEventTracker(),
				crashLogTracker = new CrashlyticsEventTracker());
		Debug.setCustomAlwaysLogger(new Log.Logger() {
			@Override
			public void log(String message) {
				crashLogTracker.trackEvent(message);
			}

			@Override
			public void err(String message) {
				crashLogTracker.trackEvent(message);
			}
		});
	}

	public static EventManager getInstance() {
		// Created on the first call; later calls return the same instance.
		if (instance == null) {
			instance = new EventManager();
		}
		return instance;
	}

	public void logEvent(String event) {
		tracker.trackEvent(event);
	}

	public void logEvent(String event, Object data) {
		tracker.trackEvent(event, data);
	}

	public void registerStartAction(Runnable action) {
		if (action != null) {
			// Null actions are ignored; others run at once only when a screen is active and
			// localization is ready, and otherwise wait for runStartActions.
			if (ScreenManager.getInstance().getActiveScreen() != null && Localization.getInstance().isSetup()) {
				action.run();
			} else {
				startActions.add(action);
			}
		}
	}

	public void runStartActions() {
		for (Runnable action : startActions) {
			action.run();
		}

		// Cleared after the loop so each queued action runs once.
		startActions.clear();
	}
}
