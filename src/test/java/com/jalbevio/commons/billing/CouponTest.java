/*
 * Checks Coupon.getNewValue with a current value of 10 or 30: increment adds, decrement subtracts,
 * set replaces, unknown text increments, and with no operation a lvl coupon sets while credits
 * increments.
 */
package com.jalbevio.commons.billing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The game applies a redeemed coupon to its current amount through getNewValue.
 */
public class CouponTest {

	@Test
	public void operationDecidesHowTheValueApplies() {
		// The short form i is read as increment: 10 + 5 = 15.
		assertEquals(15, new Coupon("credits", 5, "i", null).getNewValue(10));
		// The leading space and capital letter still count as decrement, 10 - 5 = 5, so the
		// operation is matched after trimming and ignoring case.
		assertEquals(5, new Coupon("credits", 5, " Decrement", null).getNewValue(10));
		assertEquals(5, new Coupon("credits", 5, "set", null).getNewValue(10));
		assertEquals("an unknown operation increments", 15, new Coupon("credits", 5, "x", null).getNewValue(10));
	}

	@Test
	public void missingOperationSetsLevelsAndIncrementsTheRest() {
		// With no operation, lvl replaces 30 with 7, while credits gives 30 + 7 = 37.
		assertEquals(7, new Coupon("lvl", 7, null, null).getNewValue(30));
		assertEquals(37, new Coupon("credits", 7, null, null).getNewValue(30));
	}
}
