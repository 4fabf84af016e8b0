/*
 * Traces banner bounds at density 3. Upright: 320 dp is 960 px, centred in 1080 as (1080 - 960) /
 * 2 = 60; 50 dp is 150 px, ending at 1920. Lying: 480 dp is 1440 px at (1920 - 1440) / 2 = 240,
 * and 32 dp is 96 px from the top.
 */
package com.d.c.model;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BannerPositionTest {

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void aPhoneBannerIsCentredAtTheEdgeInItsOrientation() {
		BannerPosition.init(Robolectric.buildActivity(Activity.class).setup().get());

		// density 3: 320x50 dp upright, 480x32 dp lying
		assertEquals(new Rect(60, 1770, 1020, 1920), BannerPosition.BOTTOM.computeBounds(0, 0, 1080, 1920));
		assertEquals(new Rect(240, 0, 1680, 96), BannerPosition.TOP.computeBounds(0, 0, 1920, 1080));
	}
}
