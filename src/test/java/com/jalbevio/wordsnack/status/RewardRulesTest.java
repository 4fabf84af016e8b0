/*
 * Starts StandIn once for the class. RewardBonus and IncentiveShareTimes are built fresh in each
 * test, while Earnable rewards follow the current Localization language and add to the shared
 * PlayerStatus. The language is therefore set back to English in finally.
 */
package com.jalbevio.wordsnack.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.server.StandIn;
import com.jalbevio.wordsnack.AppConfig;
import com.jalbevio.wordsnack.billing.Earnable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robovm.pods.mobile.SocialNetwork;

/**
 * The free-coin rules: the daily bonus once a day with its wheel values, the share wait, and the
 * rewards per language.
 */
public class RewardRulesTest {

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
	}

	@Test
	public void theBonusIsReadyOnceADayAndTheWheelNeverPaysItsTwoTopValues() {
		RewardBonus bonus = new RewardBonus();
		assertTrue("a new player's bonus is ready", bonus.isBonusReady());
		bonus.collectBonus(3);
		assertFalse(bonus.isBonusReady());
		// Right after collecting, the remaining time is within a minute of the full
		// COLLECT_BONUS_TIME.
		assertTrue(bonus.getRemainingBonusTime() > RewardBonus.COLLECT_BONUS_TIME - 60_000);

		boolean rare = false;
		// 2000 draws: no drawn value may exceed 125, and at least one of 80 or more must appear,
		// so this part passes with high probability rather than certainty.
		for (int i = 0; i < 2000; i++) {
			int value = bonus.getBonusValues()[bonus.getRandomBonusPosition()];
			assertTrue(value + " is paid", value <= 125);
			rare |= value >= 80;
		}
		assertTrue("the rare values 80 to 125 come up", rare);
	}

	@Test
	public void sharingWaitsTwelveHoursAndRewardsFollowTheLanguage() {
		IncentiveShareTimes shares = new IncentiveShareTimes();
		assertTrue(shares.canShare(SocialNetwork.Facebook));
		shares.share(SocialNetwork.Facebook);
		assertFalse(shares.canShare(SocialNetwork.Facebook));
		// The wait is kept per network: a second network can still share.
		assertTrue(shares.canShare(SocialNetwork.Twitter));
		// 12 hours is 43,200,000 ms; one minute of slack covers the time between share and check.
		assertTrue(shares.getRemainingWaitTime(SocialNetwork.Facebook) > 12 * 3600_000L - 60_000);

		Localization localization = Localization.getInstance();
		try {
			localization.setLanguage(Language.NL);
			int credits = PlayerStatus.getInstance().getAvailableCredits();
			// earn returns the Dutch reward of 70 and adds it to the player's credits.
			assertEquals(70, Earnable.Share.earn());
			assertEquals(credits + 70, PlayerStatus.getInstance().getAvailableCredits());
			localization.setLanguage(Language.DE);
			assertEquals("languages without their own reward get English's", 50, Earnable.Share.getReward());
		} finally {
			localization.setLanguage(Language.EN);
		}
		assertEquals(50, Earnable.Share.getReward());
		// English rewards: 160 for rating and 5 for a video.
		assertEquals(160, Earnable.Rate.getReward());
		assertEquals(5, Earnable.Video.getReward());
		// The rate reward is switched off for "nl" but on for "wordsnack".
		assertFalse("the Dutch edition earns nothing for rating", AppConfig.getInstance().shouldRewardRateInLanguage("nl"));
		assertTrue(AppConfig.getInstance().shouldRewardRateInLanguage("wordsnack"));
	}
}
