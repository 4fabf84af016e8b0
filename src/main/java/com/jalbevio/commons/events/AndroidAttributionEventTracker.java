/*
 * Reports Purchase events, matched ignoring case, to the Chartboost and Tapjoy SDKs through
 * reflection, passing product details with the transaction's receipt and signature. Other events
 * are ignored, and a failed lookup or call prints its trace and stops what is left.
 */
package com.jalbevio.commons.events;

import java.lang.reflect.Method;
import java.util.Map;

import org.robovm.pods.Log;
import org.robovm.pods.analytics.EventTracking;
import org.robovm.pods.billing.AndroidTransaction;
import org.robovm.pods.billing.Product;
import org.robovm.pods.billing.Transaction;

public class AndroidAttributionEventTracker implements EventTracking {

	@Override
	public void trackEvent(String event, Map<String, ?> data, Map<String, ?> eventData) {
		try {
			if (event.equalsIgnoreCase("Purchase")) {
				// Both SDK calls need the Transaction under the transaction key; without it only
				// an error is logged.
				if (eventData != null && eventData.containsKey("transaction")) {
					Transaction transaction = (Transaction) eventData.get("transaction");
					Product product = transaction.getProduct();

					// Chartboost
					Class<?> trackingClass = Class.forName("com.chartboost.sdk.Tracking.CBAnalytics");
					// Static method with seven strings, in order: title, description, price as
					// text, currency, identifier, receipt, signature.
					Method method = trackingClass.getDeclaredMethod("trackInAppGooglePlayPurchaseEvent", new Class[]{
							String.class, String.class, String.class, String.class, String.class, String.class, String.class
					});
					method.invoke(null, new Object[]{
							product.getTitle(), product.getDescription(), String.valueOf(product.getPrice()),
							product.getCurrencyCode(), product.getIdentifier(),
							transaction.getReceipt(), transaction.getSignature()
					});

					// Tapjoy
					String skuDetails = transaction instanceof AndroidTransaction ? ((AndroidTransaction) transaction).getSkuDetails() : "";
					// Runs only if the Chartboost step did not throw; skuDetails is empty unless
					// the transaction is an AndroidTransaction, and the fourth argument is null.
					Class<?> tapjoyClass = Class.forName("com.tapjoy.Tapjoy");
					method = tapjoyClass.getDeclaredMethod("trackPurchase", new Class[]{
							String.class, String.class, String.class, String.class
					});
					method.invoke(null, new Object[]{
							skuDetails, transaction.getReceipt(), transaction.getSignature(), null
					});
				} else {
					Log.err("Cannot track Android purchase attribution event without transaction!");
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
