/*
 * Merges account data parsed from server JSON into the local AccountData singleton. It checks that
 * the higher level progress is kept and that a new random seed reshuffles LevelManager's level
 * order. fromServer builds each incoming object with Gson, so only the fields present in the JSON
 * are set.
 */
package com.jalbevio.wordsnack.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.server.StandIn;
import com.jalbevio.wordsnack.level.LevelManager;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.Test;

/**
 * Account data loaded from the server is merged into the local data.
 */
public class AccountMergeTest {

	private static AccountData fromServer(String json) {
		return new Gson().fromJson(json, AccountData.class);
	}

	private static String shuffledLevels() throws Exception {
		// The private order is read by reflection and compared through toString, so any change of
		// order shows up as a different string.
		Field shuffled = LevelManager.class.getDeclaredField("shuffledLevels");
		shuffled.setAccessible(true);
		return shuffled.get(LevelManager.getInstance()).toString();
	}

	@Test
	public void higherProgressWinsAndANewSeedReshufflesTheLevels() throws Exception {
		StandIn.start();
		AccountData local = AccountData.getInstance();
		local.progress = new HashMap<>();
		local.progress.put(Language.EN, 10);
		PlayerStatus.getInstance().getLevelProgress(Language.EN).setLevel(10);

		local.updateFromServer(fromServer("{\"progress\":{\"EN\":20}}"));
		// The lower 5 that arrives after 20 must not lower the stored progress, and the player's
		// level follows the merged 20.
		local.updateFromServer(fromServer("{\"progress\":{\"EN\":5}}"));
		assertEquals(20, (int) local.progress.get(Language.EN));
		assertEquals(20, PlayerStatus.getInstance().getLevelProgress(Language.EN).level());

		local.setRandomSeed(11);
		LevelManager.getInstance().reshuffleLevels();
		String before = shuffledLevels();
		// A seed of 99 differs from the local 11, so the merge has to reshuffle the levels.
		local.updateFromServer(fromServer("{\"randomSeed\":99}"));
		assertEquals(99, local.getRandomSeed());
		assertNotEquals(before, shuffledLevels());
	}
}
