package com.applovin.sdk;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Test double of the AppLovin event service: records each call as {event or purchase intent,
 * parameters}.
 */
public class AppLovinEventService {
	public static final List<Object[]> calls = new ArrayList<>();

	public void trackEvent(String event, Map<String, String> parameters) {
		calls.add(new Object[] { event, parameters });
	}

	public void trackInAppPurchase(Intent purchase, Map<String, String> parameters) {
		calls.add(new Object[] { purchase, parameters });
	}
}
