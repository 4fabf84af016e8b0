package com.applovin.sdk;

import android.content.Context;

/**
 * Test double of the AppLovin SDK's entry point, which AndroidAppLovinEventTracker reaches by
 * reflection.
 */
public class AppLovinSdk {
	private static final AppLovinEventService SERVICE = new AppLovinEventService();

	public static AppLovinSdk getInstance(Context context) {
		return new AppLovinSdk();
	}

	public AppLovinEventService getEventService() {
		return SERVICE;
	}
}
