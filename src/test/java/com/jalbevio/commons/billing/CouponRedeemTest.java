package com.jalbevio.commons.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.jalbevio.commons.server.StandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import backendserver.BackendServer;

import org.junit.Before;
import org.junit.Test;

/**
 * Coupons are Firestore documents coupons/{code} on the stand-in, read by CouponManager.
 */
public class CouponRedeemTest {
	private BackendServer server;
	/**
	 * The synchronizedList wrapper puts additions from the callback and reads by the test behind
	 * one lock.
	 */
	private final List<Coupon> redeemed = Collections.synchronizedList(new ArrayList<>());
	private final AtomicInteger completed = new AtomicInteger();

	@Before
	public void startServer() throws Exception {
		server = StandIn.start();
		// The singleton's callback is wired to this test instance's list before each test.
		CouponManager.getInstance().setCallback(redeemed::add);
	}

	private void redeem(String code) throws InterruptedException {
		// The counter is read first so that the wait is for this lookup's completion and not for
		// an earlier one.
		int before = completed.get();
		CouponManager.getInstance().getCoupon(code, completed::incrementAndGet);
		StandIn.await("the coupon lookup completes", () -> completed.get() > before);
	}

	@Test
	public void couponIsRedeemedOnceAndRefusedTheSecondTime() throws Exception {
		// The short keys t and a give the type and amount; with no operation, credits increments,
		// so 10 becomes 60.
		server.putDocument("wordsnack", "coupons/SNACK50", Map.of("t", "credits", "a", 50L));
		redeem("SNACK50");
		assertEquals(1, redeemed.size());
		assertEquals(60, redeemed.get(0).getNewValue(10));
		assertNull("a redeemed coupon is used up", server.getDocument("wordsnack", "coupons/SNACK50"));

		// The document was deleted by the first redeem, so this lookup completes without a
		// callback and the list stays at one.
		redeem("SNACK50");
		assertEquals(1, redeemed.size());
	}

	@Test
	public void fieldsAreReadByAnyAliasAndForeignOrTypelessCouponsAreRefused() throws Exception {
		// Long field names, with the amount as the text "20" and the operation set, so the current
		// 5 is replaced by 20; a b naming com.jalbevio.wordsnack is accepted.
		server.putDocument("wordsnack", "coupons/PREMIUM", Map.of("category", "premium", "amount", "20", "operation", "set", "b", "com.jalbevio.wordsnack"));
		redeem("PREMIUM");
		assertEquals("premium", redeemed.get(0).getType());
		assertEquals(20, redeemed.get(0).getNewValue(5));

		server.putDocument("wordsnack", "coupons/OTHERAPP", Map.of("type", "credits", "v", 5L, "bundleId", "com.other.app"));
		// A coupon naming another app's bundleId and one with no type at all both complete without
		// reaching the callback.
		server.putDocument("wordsnack", "coupons/NOTYPE", Map.of("value", 5L));
		redeem("OTHERAPP");
		redeem("NOTYPE");
		assertEquals(1, redeemed.size());
		assertNotNull("a refused coupon stays", server.getDocument("wordsnack", "coupons/OTHERAPP"));
	}
}
