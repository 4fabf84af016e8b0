/*
 * Queues three reflectively built transactions into the TransactionList singleton's unverified
 * list and runs one verification pass by invoking its private onVerify. It then polls with
 * StandIn.await until the list is empty, the rewards show and new documents appear under
 * "wordsnack"/"purchases". Only two of the ids are marked valid on the server beforehand, so the
 * asserts expect the Credits5 and NoAds rewards and two more purchases, and nothing for the third.
 * PlayerStatus, AccountData and AdManager are shared singletons, so every check is made against
 * values read at the start.
 */
package com.jalbevio.wordsnack.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalbevio.commons.server.StandIn;
import com.jalbevio.wordsnack.account.AccountData;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.status.PlayerStatus;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

import backendserver.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robovm.pods.billing.Product;
import org.robovm.pods.billing.Transaction;

/**
 * Transactions waiting in the TransactionList go through the game's verification against the
 * backend stand-in: a verified one grants its reward and is reported, a rejected one is dropped.
 */
public class PurchaseRewardTest {
	/**
	 * Returned by StandIn.start; it marks transaction ids as valid and counts stored purchase
	 * documents.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = StandIn.start();
		// transaction() looks its Product up through ShopManager.getProduct, so the store is set
		// up first.
		ShopManager.getInstance().setupStore();
	}

	private static Transaction transaction(ShopProduct product, String id) throws Exception {
		// The constructor is looked up as a declared one and opened with setAccessible; it gets
		// the product, the id, the current time and an empty JSON object as its last string.
		Constructor<Transaction> constructor = Transaction.class.getDeclaredConstructor(Product.class, String.class, Date.class, String.class);
		constructor.setAccessible(true);
		return constructor.newInstance(ShopManager.getInstance().getProduct(product), id, new Date(), "{}");
	}

	@SuppressWarnings("unchecked")
	private static List<Object> waiting() throws Exception {
		// field.get returns the list object the singleton itself holds, so each call shows what is
		// still waiting at that moment.
		Field list = TransactionList.class.getDeclaredField("unverifiedTransactions");
		list.setAccessible(true);
		return (List<Object>) list.get(TransactionList.getInstance());
	}

	/** One pass of the list's minutely verification. */
	private static void verifyWaiting() throws Exception {
		// Invoking onVerify directly runs one pass now instead of waiting for the periodic run.
		Method verify = TransactionList.class.getDeclaredMethod("onVerify");
		verify.setAccessible(true);
		verify.invoke(TransactionList.getInstance());
	}

	@Test
	public void verifiedPurchasesAreRewardedAndReportedRejectedOnesDropped() throws Exception {
		// Baselines taken before anything is queued, so the asserts compare deltas and not
		// absolute values.
		int credits = PlayerStatus.getInstance().getAvailableCredits();
		int purchases = AccountData.getInstance().getPurchases();
		int reports = server.documentIds("wordsnack", "purchases").size();
		// "forged" is never marked, so the server rejects only that one.
		server.markValid("credits-ok");
		server.markValid("noads-ok");
		TransactionList.getInstance().addUnverifiedTransaction(transaction(ShopProduct.Credits5, "credits-ok"));
		TransactionList.getInstance().addUnverifiedTransaction(transaction(ShopProduct.NoAds, "noads-ok"));
		TransactionList.getInstance().addUnverifiedTransaction(transaction(ShopProduct.Credits20, "forged"));
		// Ads must be on beforehand, or the later assertFalse would not show that NoAds took
		// effect.
		assertTrue(AdManager.getInstance().areAdsOn());

		verifyWaiting();
		// The condition cannot throw checked exceptions, so a reflection failure is rethrown as
		// IllegalStateException.
		StandIn.await("all three are settled", () -> {
			try {
				return waiting().isEmpty();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// An empty list does not mean the rewards are applied yet, so this waits for both effects
		// separately.
		StandIn.await("the rewards are granted", () -> PlayerStatus.getInstance().getAvailableCredits() != credits && !AdManager.getInstance().areAdsOn());
		// Reports within one second share their document (a timestamp key), so at least one arrives.
		StandIn.await("the rewards are reported", () -> server.documentIds("wordsnack", "purchases").size() > reports);

		// An exact match also shows that the rejected Credits20 added nothing on top of the
		// Credits5 amount.
		assertEquals("1600 coins of credits5, nothing for the forged credits20", credits + 1600, PlayerStatus.getInstance().getAvailableCredits());
		assertFalse("No-Ads removes the ads", AdManager.getInstance().areAdsOn());
		// Only the two verified transactions count as purchases.
		assertEquals(purchases + 2, AccountData.getInstance().getPurchases());
	}
}
