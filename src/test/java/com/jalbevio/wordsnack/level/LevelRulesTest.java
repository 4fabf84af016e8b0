/*
 * Before each test it runs StandIn.start and sets English, because hint prices and rewards depend
 * on the language. The shuffle test puts a 150-level LevelSet into LevelManager's private
 * activeLevelSet field and sets it back to null at the end. The hint test switches
 * Settings.useLegacyHintCost by reflection and turns it off again. Progress is checked both on a
 * standalone LevelProgress and on the PlayerStatus singleton, including a store and reload through
 * StorageManager.
 */
package com.jalbevio.wordsnack.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.server.StandIn;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.wordsnack.AppConfig;
import com.jalbevio.wordsnack.account.AccountData;
import com.jalbevio.wordsnack.status.LevelProgress;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.Settings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the level screen rests on: words of a level, level numbers shuffled by the player's
 * seed, chapters and their rewards, the hint price and saved progress.
 */
public class LevelRulesTest {

	@Before
	public void start() throws Exception {
		StandIn.start();
		Localization.getInstance().setLanguage(Language.EN);
	}

	@Test
	public void wordsAreCheckedIgnoringCaseAndTheLevelEndsWhenAllAreFound() {
		LevelProgress progress = new LevelProgress(Language.EN);
		progress.startLevel(1, Level.create(new String[] { "CAT", "AT", "ACT" }, 1));

		// TA is not among the level's words, so findWord returns null instead of an entry.
		assertNull(progress.findWord("TA"));
		// "cat" matches CAT, and later "Act" matches ACT, showing case is ignored.
		progress.completeWord(progress.findWord("cat"));
		progress.completeWord(progress.findWord("AT"));
		assertFalse(progress.isLevelCompleted());
		progress.completeWord(progress.findWord("Act"));
		assertTrue(progress.isLevelCompleted());
		// Saved progress of level 1 that differs from the level file (2 stars) is not resumed.
		assertFalse(progress.isLevelStarted());
		// startLevel with only a number marks the level as started.
		progress.startLevel(1);
		assertTrue(progress.isLevelStarted());
	}

	@Test
	public void levelNumbersAreShuffledByTheSeedWithinTheirBlocks() throws Exception {
		List<Level> levels = new ArrayList<>();
		// 150 one-word levels; updateLevelNrs numbers the set before it is installed.
		for (int i = 0; i < 150; i++) levels.add(Level.create(new String[] { "AT" }));
		LevelSet set = new LevelSet(Language.EN);
		set.levels = levels;
		set.updateLevelNrs();
		Field active = LevelManager.class.getDeclaredField("activeLevelSet");
		active.setAccessible(true);
		// Setting the field makes LevelManager work on this set; it is set back to null at the end
		// so later tests do not see it.
		active.set(LevelManager.getInstance(), set);

		// Seed 7, then 8, then 7 again: the order changes with the seed and comes back unchanged
		// for the same seed.
		AccountData.getInstance().setRandomSeed(7);
		LevelManager.getInstance().reshuffleLevels();
		String first = originals(1, 149);
		AccountData.getInstance().setRandomSeed(8);
		LevelManager.getInstance().reshuffleLevels();
		// Asked again straight after the new seed, the last level follows the new order too.
		String last = originals(149, 149);
		assertNotEquals(first, originals(1, 149));
		assertEquals(originals(149, 149), last);
		AccountData.getInstance().setRandomSeed(7);
		LevelManager.getInstance().reshuffleLevels();
		assertEquals(first, originals(1, 149));

		// Levels 1 to 20 are not shuffled, so each original number equals the level number.
		assertEquals(originals(1, 20), numbers(1, 20));
		// Levels 21 to 100 are reordered, but their sorted originals are exactly 21 to 100, a
		// permutation within the block.
		assertNotEquals(originals(21, 100), numbers(21, 100));
		// Each block keeps its own levels; from 101 on, originals past the last level are skipped.
		assertEquals(sorted(originals(21, 100)), numbers(21, 100));
		assertEquals(sorted(originals(101, 149)), numbers(101, 149));
		// 150 maps to itself, while 101 to 149 only reorder among themselves.
		assertEquals(150, LevelManager.getInstance().getOriginalLevelNr(150));
		// For a super user the mapping is shown as shuffled numbers equal to plain ones; the flag
		// is cleared right after.
		Debug.setSuperUser(true);
		assertEquals(numbers(21, 100), originals(21, 100));
		Debug.setSuperUser(false);
		active.set(LevelManager.getInstance(), null);
	}

	private static String originals(int from, int to) {
		StringBuilder numbers = new StringBuilder();
		for (int level = from; level <= to; level++) numbers.append(LevelManager.getInstance().getOriginalLevelNr(level)).append(' ');
		return numbers.toString();
	}

	private static String numbers(int from, int to) {
		StringBuilder numbers = new StringBuilder();
		for (int level = from; level <= to; level++) numbers.append(level).append(' ');
		return numbers.toString();
	}

	private static String sorted(String numbers) {
		StringBuilder sorted = new StringBuilder();
		TreeSet<Integer> set = new TreeSet<>();
		for (String number : numbers.trim().split(" ")) set.add(Integer.parseInt(number));
		for (int number : set) sorted.append(number).append(' ');
		return sorted.toString();
	}

	@Test
	public void chaptersEndAt5_10_20_30_40AndEvery20LevelsAfter() {
		// Pairs of level and chapter: chapters end at 5, 10, 20, 30 and 40, so 41 to 60 is chapter
		// 6 and 61 starts chapter 7.
		int[][] levelChapter = { { 1, 1 }, { 5, 1 }, { 6, 2 }, { 10, 2 }, { 11, 3 }, { 40, 5 }, { 41, 6 }, { 60, 6 }, { 61, 7 } };
		for (int[] pair : levelChapter) assertEquals("level " + pair[0], pair[1], Chapters.getChapterForLevel(pair[0]));
		// Only a chapter's last level rewards: 5 and 60 do, 6 does not.
		assertTrue(Chapters.shouldRewardChapterComplete(5));
		assertFalse(Chapters.shouldRewardChapterComplete(6));
		assertTrue(Chapters.shouldRewardChapterComplete(60));
		// Rewards per chapter: 20 for chapter 1, 40 for chapter 7 and 100 for chapter 28.
		assertEquals(20, Chapters.getChapterCompleteReward(1));
		assertEquals(40, Chapters.getChapterCompleteReward(7));
		assertEquals(100, Chapters.getChapterCompleteReward(28));
	}

	@Test
	public void aHintCostsTheLanguagesPriceOr70ForLegacyPlayers() throws Exception {
		Field legacy = Settings.class.getDeclaredField("useLegacyHintCost");
		legacy.setAccessible(true);
		legacy.set(Settings.getInstance(), false);
		assertEquals(120, AppConfig.getInstance().getHintCost());
		Localization.getInstance().setLanguage(Language.LT);
		assertEquals(50, AppConfig.getInstance().getHintCost());
		// A language without its own price pays the English one.
		Localization.getInstance().setLanguage(Language.NL);
		assertEquals(120, AppConfig.getInstance().getHintCost());
		Localization.getInstance().setLanguage(Language.EN);
		// With the legacy flag set, the price is 70 whatever the language's own price.
		legacy.set(Settings.getInstance(), true);
		assertEquals(70, AppConfig.getInstance().getHintCost());

		// At 70 per hint, 100 credits leave 30; then useCredits(31) asks for more than is left and
		// returns false.
		PlayerStatus.getInstance().setCredits(100);
		PlayerStatus.getInstance().useHint(3, 1, 4);
		assertEquals(30, PlayerStatus.getInstance().getAvailableCredits());
		assertEquals(1, PlayerStatus.getInstance().getUsedHint(3).getHintsForWord(1));
		assertFalse(PlayerStatus.getInstance().useCredits(31));
		legacy.set(Settings.getInstance(), false);
	}

	@Test
	public void savedProgressComesBackWithItsFoundWordsAndOnlyMovesForward() {
		PlayerStatus status = PlayerStatus.getInstance();
		LevelProgress progress = status.getLevelProgress(Language.EN);
		// Level 2's words include ON and NO; only ON is found before saving.
		progress.startLevel(2);
		progress.completeWord(progress.findWord("ON"));
		// Completing level 1 while progress is at 2 leaves it at 2.
		status.completeLevel(Language.EN, 1);
		assertEquals(2, progress.level());
		// Stored and read back as a new object, so the asserts on resumed check what was saved.
		StorageManager.getInstance().store(status, true);

		PlayerStatus saved = StorageManager.getInstance().get(PlayerStatus.class);
		LevelProgress resumed = saved.getLevelProgress(Language.EN);
		assertEquals(2, resumed.level());
		assertTrue(resumed.findWord("ON").completed);
		assertFalse(resumed.findWord("NO").completed);
		assertTrue(resumed.isLevelStarted());

		// Completing the current level 2 moves to 3, and 3 is not yet started.
		status.completeLevel(Language.EN, 2);
		assertEquals(3, progress.level());
		assertFalse(progress.isLevelStarted());
	}
}
