package com.jalbevio.wordsnack.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalbevio.commons.HeadlessGdx;
import com.jalbevio.wordsnack.status.PlayerStatus;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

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
		HeadlessGdx.runPosted();
		assertTrue(shop.isSetup());
		assertTrue("the catalog from shop.xml is offered", shop.isProductAvailable(ShopProduct.Credits1));
		int credits = PlayerStatus.getInstance().getAvailableCredits();

		List<String> completed = new ArrayList<>();
		shop.purchaseProduct(ShopProduct.Credits1, () -> completed.add("purchase"));
		shop.restoreTransactions(() -> completed.add("restore"));
		HeadlessGdx.runPosted();

		assertEquals(List.of("purchase", "restore"), completed);
		assertEquals(credits, PlayerStatus.getInstance().getAvailableCredits());
	}
}
