/*
 * Runs under Robolectric with Gdx.app replaced by a proxy that reports Android, so the tracker
 * takes its Android path; the original app is restored after each test. LevelEnd carries a renamed
 * public field, a plain field and a transient one, and Bought carries a transient Transaction plus
 * a renamed product id. The stub AppLovinEventService.calls records each call as an array holding
 * the event name or purchase intent and the parameter map. The assertions read those records in
 * call order.
 */
package com.jalbevio.commons.events;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.applovin.sdk.AppLovinEventService;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.jalbevio.wordsnack.util.PurchaseVerificationTester;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robovm.pods.analytics.EventParameterName;
import org.robovm.pods.billing.Transaction;

/**
 * Event objects reach the Android AppLovin tracker as parameters under their analytics names, with
 * transient fields only in the event data.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLovinEventTrackerTest {

	static class LevelEnd {
		@EventParameterName("levelName")
		public final String level = "12";
		public final int stars = 3;
		/**
		 * The note is transient and does not appear in the expected parameters.
		 */
		public final transient String note = "kept out";
	}

	static class Bought {
		/**
		 * This field is transient, so it is not sent as a parameter, yet the purchase intent is
		 * built from it.
		 */
		private final transient Transaction transaction;
		@EventParameterName("itemId")
		public final String productId = "credits1";

		Bought(Transaction transaction) {
			this.transaction = transaction;
		}
	}

	/**
	 * The app is captured when the test instance is made, so restoreApp puts back whatever the
	 * runner installed.
	 */
	private final Application running = Gdx.app;

	@After
	public void restoreApp() {
		Gdx.app = running;
	}

	@Test
	public void eventObjectsBecomeAppLovinParameters() {
		// The proxy answers getType with Android, and every other Application method returns null.
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] { Application.class },
				(proxy, method, args) -> method.getName().equals("getType") ? Application.ApplicationType.Android : null);
		AppLovinEventTracker tracker = new AppLovinEventTracker();
		Transaction transaction = PurchaseVerificationTester.createTestTransaction();

		tracker.trackEvent("Level End", new LevelEnd());
		tracker.trackEvent("Purchase", new Bought(transaction));

		// "Level End" is recorded as the event name level, and every value becomes a string, so
		// stars 3 becomes "3" and levelName becomes level_id.
		assertEquals("level", AppLovinEventService.calls.get(0)[0]);
		assertEquals(Map.of("level_id", "12", "stars", "3"), AppLovinEventService.calls.get(0)[1]);
		// The purchase is built from the transaction, which only the event data carries.
		Intent purchase = (Intent) AppLovinEventService.calls.get(1)[0];
		assertEquals(transaction.getReceipt(), purchase.getStringExtra("INAPP_PURCHASE_DATA"));
		// amount and currency come from the test transaction, and itemId from the renamed
		// productId field.
		assertEquals(Map.of("amount", "0.99", "currency", "EUR", "itemId", "credits1"), AppLovinEventService.calls.get(1)[1]);
	}
}
