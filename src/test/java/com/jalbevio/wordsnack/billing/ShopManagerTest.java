/*
 * Drives ShopManager on HeadlessGdx, where each runPosted call runs the work the shop has posted,
 * so store callbacks arrive only after it. The first test checks that an unpaid purchase and then
 * a restore both complete, in call order, with credits unchanged. The second sets
 * Store.setPaidForTests(true) and polls until the purchase callback fires once server verification
 * is done. It resets the static flag in finally so other tests keep an unpaid store.
 */
package com.jalbevio.wordsnack.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalbevio.commons.HeadlessGdx;
import com.jalbevio.commons.server.StandIn;
import com.jalbevio.wordsnack.status.PlayerStatus;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robovm.pods.billing.Store;

/**
 * The shop against the app-store stand-in, which takes no payment.
 */
public class ShopManagerTest {

	@BeforeClass
	public static void startGdx() throws Exception {
		HeadlessGdx.start();
	}

	@Test
	public void anUnpaidPurchaseEndsWithoutCreditsAndARestoreFindsNothing() {
		ShopManager shop = ShopManager.getInstance();
		shop.setupStore();
		// isSetup is read only after the work posted by setupStore has run.
		HeadlessGdx.runPosted();
		assertTrue(shop.isSetup());
		assertTrue("the catalog from shop.xml is offered", shop.isProductAvailable(ShopProduct.Credits1));
		int credits = PlayerStatus.getInstance().getAvailableCredits();

		List<String> completed = new ArrayList<>();
		shop.purchaseProduct(ShopProduct.Credits1, () -> completed.add("purchase"));
		shop.restoreTransactions(() -> completed.add("restore"));
		HeadlessGdx.runPosted();

		// The list shows both callbacks ran, and ran in the order they were requested.
		assertEquals(List.of("purchase", "restore"), completed);
		assertEquals(credits, PlayerStatus.getInstance().getAvailableCredits());
	}

	@Test
	public void aPaidPurchaseThatTheServerDoesNotKnowGivesNothing() throws Exception {
		StandIn.start();
		ShopManager shop = ShopManager.getInstance();
		shop.setupStore();
		HeadlessGdx.runPosted();
		int credits = PlayerStatus.getInstance().getAvailableCredits();

		List<String> completed = new ArrayList<>();
		Store.setPaidForTests(true);
		try {
			shop.purchaseProduct(ShopProduct.Credits1, () -> completed.add("purchase"));
			// Verification goes over the network here, so the test polls instead of relying on one
			// runPosted.
			StandIn.await("the purchase ends", () -> !completed.isEmpty());
		} finally {
			Store.setPaidForTests(false);
		}
		// The store's transaction went to the game's verificator, and the server rejected it.
		assertEquals(credits, PlayerStatus.getInstance().getAvailableCredits());
	}
}
