/*
 * Sends the app's analytics events to the AppLovin SDK on Android, finding the SDK classes and
 * methods by name at run time. setActivity resolves the SDK instance, its event service and two
 * Method handles, which the private helpers later invoke. trackEvent maps known event names and
 * one key per event to AppLovin names, copies the other keys as strings, and sends the result.
 * Purchase intents come from activity results caught by the listener set up in the constructor, or
 * are built from a transaction, and the next Purchase event uses them up.
 */
package com.jalbevio.commons.events;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.robovm.pods.Log;
import org.robovm.pods.analytics.EventTracking;
import org.robovm.pods.android.ActivityConfigurable;
import org.robovm.pods.android.ActivityLifecycleListenerAdapter;
import org.robovm.pods.android.AndroidConfig;
import org.robovm.pods.billing.Product;
import org.robovm.pods.billing.Transaction;

public class AndroidAppLovinEventTracker implements EventTracking, ActivityConfigurable {

	private Activity activity;

	private Method trackEvent;
	private Method trackInAppPurchase;

	/**
	 * Shared between the activity-result listener and trackEvent; a Purchase event uses it and
	 * then clears it.
	 */
	private Intent lastPurchaseIntent;
	/**
	 * AppLovin event service object on which both Method handles are invoked.
	 */
	private Object eventService;

	public AndroidAppLovinEventTracker() {
		setActivity(AndroidConfig.getActivity(this));
		AndroidConfig.registerActivityLifecycleListener(new ActivityLifecycleListenerAdapter() {

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				// Keeps only results for the fixed request code that carry an Intent; a newer one
				// replaces any intent not yet used.
				if (requestCode == 15864252 && data != null) {
					lastPurchaseIntent = data;
				}
			}
		});
	}

	@Override
	public void setActivity(Activity activity) {
		this.activity = activity;
		// Steps run in order; if any throws, the trace is printed and the fields after that step
		// keep their earlier values, null at first.
		try {
			Class<?> appLovinSdkClass = Class.forName("com.applovin.sdk.AppLovinSdk");

			Class<?> appLovinEventServiceClass = Class.forName("com.applovin.sdk.AppLovinEventService");

			Method getInstance = appLovinSdkClass.getDeclaredMethod("getInstance", new Class[]{ Context.class });

			Object appLovinSdkInstance = getInstance.invoke(null, new Object[]{ activity });

			Method getEventService = appLovinSdkClass.getDeclaredMethod("getEventService");

			eventService = getEventService.invoke(appLovinSdkInstance);

			trackEvent = appLovinEventServiceClass.getDeclaredMethod("trackEvent", new Class[]{ String.class, Map.class });
			trackInAppPurchase = appLovinEventServiceClass.getDeclaredMethod("trackInAppPurchase", new Class[]{ Intent.class, Map.class });
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void trackEvent(String event, Map<String, ?> data, Map<String, ?> eventData) {
		try {
			// A copy, so mapped keys can be removed without changing the caller's map.
			Map<String, ?> parameters = new HashMap<>(data);
			Map<String, String> appLovinParams = new HashMap<>();

			// Known events get an AppLovin name and at most one renamed key, e.g. Search with
			// query=cats is sent as search with search=cats; the other keys follow unchanged.
			switch (event) {
				case "Content View":
					if (parameters.containsKey("contentId")) {
						appLovinParams.put("content_id", String.valueOf(parameters.remove("contentId")));
					}
					addRemainingParams(appLovinParams, parameters);
					trackEvent("content", appLovinParams);
					break;

				case "Share":
					addRemainingParams(appLovinParams, parameters);
					trackEvent("share", appLovinParams);
					break;

				case "Search":
					if (parameters.containsKey("query")) {
						appLovinParams.put("search", String.valueOf(parameters.remove("query")));
					}
					addRemainingParams(appLovinParams, parameters);
					trackEvent("search", appLovinParams);
					break;

				case "Level End":
					if (parameters.containsKey("levelName")) {
						appLovinParams.put("level_id", String.valueOf(parameters.remove("levelName")));
					}
					addRemainingParams(appLovinParams, parameters);
					trackEvent("level", appLovinParams);
					break;

				case "Login":
					addRemainingParams(appLovinParams, parameters);
					trackEvent("login", appLovinParams);
					break;

				case "Sign Up":
					addRemainingParams(appLovinParams, parameters);
					trackEvent("registration", appLovinParams);
					break;

				case "Invite":
					addRemainingParams(appLovinParams, parameters);
					trackEvent("invite", appLovinParams);
					break;

				case "Add To Cart":
					if (parameters.containsKey("itemId")) {
						appLovinParams.put("sku", String.valueOf(parameters.remove("itemId")));
					}
					addRemainingParams(appLovinParams, parameters);
					trackEvent("cart", appLovinParams);
					break;

				case "Purchase":
					if (lastPurchaseIntent == null && eventData != null && eventData.containsKey("transaction")) {
						// No purchase intent was captured, so build one from the transaction.
						Transaction transaction = (Transaction) eventData.get("transaction");
						lastPurchaseIntent = new Intent();
						lastPurchaseIntent.putExtra("INAPP_PURCHASE_DATA", transaction.getReceipt());
						lastPurchaseIntent.putExtra("INAPP_DATA_SIGNATURE", transaction.getSignature());
					}
					if (lastPurchaseIntent != null) {
						if (eventData != null && eventData.containsKey("transaction")) {
							Transaction transaction = (Transaction) eventData.get("transaction");
							Product product = transaction.getProduct();
							appLovinParams.put("amount", String.valueOf(product.getPrice()));
							appLovinParams.put("currency", product.getCurrencyCode());
						}
						addRemainingParams(appLovinParams, parameters);
						trackInAppPurchase(lastPurchaseIntent, appLovinParams);
						// Cleared so each intent backs one purchase event only; the next purchase
						// needs a new activity result or transaction.
						lastPurchaseIntent = null;
					} else {
						Log.err("Cannot track AppLovin purchase event without purchase intent!");
					}
					break;

				default:
					// Unknown events keep their keys and get underscores in place of spaces, e.g.
					// Level Start becomes Level_Start.
					addRemainingParams(appLovinParams, parameters);
					trackEvent(fixEventName(event), appLovinParams);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	private void trackEvent(String event, Map<String, String> data) throws Exception {
		// Exceptions from the reflective call go up to trackEvent's catch, which prints them.
		trackEvent.invoke(eventService, new Object[]{ event, data });
	}

	private void trackInAppPurchase(Intent intent, Map<String, String> data) throws Exception {
		trackInAppPurchase.invoke(eventService, new Object[]{ intent, data });
	}

	private String fixEventName(String event) {
		if (event != null) {
			// replaceAll takes a regex; a single space matches every space, so A B C becomes
			// A_B_C.
			return event.replaceAll(" ", "_");
		}
		return null;
	}

	/**
	 * Values go through String.valueOf, so null becomes the text null; a key already in
	 * appLovinParams, such as content_id, is overwritten.
	 */
	private void addRemainingParams(Map<String, String> appLovinParams, Map<String, ?> parameters) {
		for (Map.Entry<String, ?> e : parameters.entrySet()) {
			appLovinParams.put(e.getKey(), String.valueOf(e.getValue()));
		}
	}
}
