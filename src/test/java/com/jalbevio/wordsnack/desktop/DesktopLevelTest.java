/*
 * Checks the level screen by running DesktopLevelProbe in its own process through
 * DesktopStartTest.runProbe and asserting on the "name=value" lines it prints. Three probe runs
 * are cached in static fields and shared by every test: "play" on a fresh temporary home, "resume"
 * on that same home, and "language" on a separate fresh home. The resume() method runs play()
 * first, so the resumed game always sees what the play run saved. Tests only read keys from the
 * cached output, so the order JUnit runs them in doesn't change which runs happen or what they
 * print.
 */
package com.jalbevio.wordsnack.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * The level screen's jobs, played from the desktop start under Xvfb by DesktopLevelProbe: a new
 * player's first levels, a restart of the same player, and a new player who changes to Dutch.
 */
public class DesktopLevelTest {

	/**
	 * Home shared by the play and resume runs; only play() sets it, which is why resume() has to
	 * call play() before using it.
	 */
	private static File playerHome;
	/**
	 * Cached probe outputs; null means that run hasn't happened yet in this JVM, so each script
	 * runs at most once per test class.
	 */
	private static String play, resume, language;

	private static String play() throws Exception {
		if (play == null) {
			playerHome = Files.createTempDirectory("wordsnack-home").toFile();
			play = run(playerHome, "play");
		}
		return play;
	}

	private static String resume() throws Exception {
		if (resume == null) {
			// Running play first means the resume run starts from the state the play run left in
			// playerHome, even when a resume test runs before any play test.
			play();
			resume = run(playerHome, "resume");
		}
		return resume;
	}

	private static String language() throws Exception {
		if (language == null) {
			// A separate home makes the language run start as a new player, independent of the
			// play run's saved progress.
			language = run(Files.createTempDirectory("wordsnack-home").toFile(), "language");
		}
		return language;
	}

	private static String run(File home, String script) throws Exception {
		// The probe JVM also gets the home as its java.io.tmpdir, so runs with different homes
		// don't share a temporary directory.
		return DesktopStartTest.runProbe(home, DesktopLevelProbe.class, List.of("-Djava.io.tmpdir=" + home), script);
	}

	/** The value the probe printed as "name=value", or everything it printed when it printed no such line. */
	private static String value(String output, String name) {
		String line = DesktopStartTest.line(output, name + "=");
		// For name "found" and the line "found=CAT", the substring skips "found".length() + 1 = 6
		// characters and returns "CAT".
		return line.startsWith(name + "=") ? line.substring(name.length() + 1) : line;
	}

	private static void assertValue(String output, String name, String expected) {
		// The key is the failure message, and when the key is missing the compared value is the
		// whole probe output, so a failure shows what the probe actually printed.
		assertEquals(name, expected, value(output, name));
	}

	@Test
	public void draggingOverTheWheelFormsWords() throws Exception {
		String out = play();
		assertValue(out, "drag.display", "CA");
		assertValue(out, "drag.line", "true");
		assertValue(out, "wrong.shaking", "true");
		assertValue(out, "found", "CAT");
		// CAT carries the level's 2 stars, 5 credits each, flown to the status bar.
		assertValue(out, "credits.before", "300");
		assertValue(out, "credits.after", "310");
	}

	@Test
	public void aWordFoundAgainAndSingleTapsShowNotices() throws Exception {
		String out = play();
		assertValue(out, "notice.again", "YOU FOUND THIS WORD ALREADY.");
		assertValue(out, "notice.taps", "SWIPE OVER THE LETTERS TO FORM A WORD.");
	}

	@Test
	public void hintsRevealLettersForTheirPriceAndOpenTheShopWithoutCredits() throws Exception {
		String out = play();
		// The expected credits drop by 120 per hint, from 310 after CAT to 190 and then 70, and
		// with 70 left the third hint opens the shop instead.
		assertValue(out, "hint.credits", "190");
		assertValue(out, "hint.found", "[A] ACT CAT");
		assertValue(out, "hint2.credits", "70");
		assertValue(out, "hint2.found", "AT ACT CAT");
		assertValue(out, "hint3.dialog", "ShopDialog");
	}

	@Test
	public void aCompletedLevelAnimatesAndLoadsTheNext() throws Exception {
		String out = play();
		assertValue(out, "tutorial", "TutorialDialog");
		assertValue(out, "complete.animation", "true");
		assertValue(out, "next.level", "2");
	}

	@Test
	public void shuffleSpinsTheTilesBackOntoTheWheel() throws Exception {
		String out = play();
		assertValue(out, "shuffle.spinning", "true");
		// Parsed as a float with a 0.1 tolerance; if the key is missing, parseFloat gets the whole
		// output and throws NumberFormatException.
		assertEquals("shuffle.ring", 1f, Float.parseFloat(value(out, "shuffle.ring")), 0.1f);
	}

	@Test
	public void askFriendsSharesAScreenshot() throws Exception {
		String out = play();
		assertValue(out, "ask.screenshot", "true");
		// The desktop has no share service: the game tells so.
		assertValue(out, "ask.notice", "SOMETHING WENT WRONG. PLEASE TRY AGAIN.");
	}

	@Test
	public void statusBarShowsLevelAndCreditsAndOpensShopAndSettings() throws Exception {
		String out = play();
		// Level 2 with 70 credits, the balance left after the two hints.
		assertValue(out, "next.status", "SETTINGS LEVEL 2 70");
		assertValue(out, "status.visible", "true");
		assertValue(out, "status.shop", "ShopDialog");
		assertValue(out, "status.settings", "SettingsDialog");
	}

	@Test
	public void aRestartedGameResumesTheLevelWithItsFoundWords() throws Exception {
		assertValue(play(), "saved", "ON credits 70");
		// The launcher ends the program once the window has closed; otherwise the probe's watchdog stops it.
		assertFalse(play(), play().contains("TIMEOUT"));
		// The resumed game reports the same ON and 70 credits that the play run saved, now on
		// level 2.
		assertValue(resume(), "resumed", "2 ON credits 70");
	}

	@Test
	public void desktopKeysChangeTheLevelAndShowTheChapterEnd() throws Exception {
		String out = resume();
		assertValue(out, "key.right", "3");
		assertValue(out, "key.left", "2");
		assertValue(out, "key.c", "+20 Share on Facebook +20 Continue");
		assertValue(out, "chapter.share", "SOMETHING WENT WRONG. PLEASE TRY AGAIN.");
	}

	@Test
	public void aChapterEndRewardsOnContinue() throws Exception {
		String out = resume();
		assertValue(out, "hints.tutorial", "TutorialDialog");
		assertValue(out, "chapter.credits", "90");
		assertValue(out, "chapter.texts", "+20 Share on Facebook +20 Continue");
		// 10 for OPEN's stars, 20 for chapter 1.
		assertValue(out, "chapter.continue", "120");
	}

	@Test
	public void theLastLevelLeadsToTheGameCompletion() throws Exception {
		String out = resume();
		assertValue(out, "last.level", "21");
		assertValue(out, "last.dialog", "GameCompletionDialog");
	}

	@Test
	public void changingTheLanguageReloadsTheLevel() throws Exception {
		String out = language();
		assertValue(out, "extra.button.en", "false");
		assertValue(out, "language.dialog", "LanguageSelectDialog");
		assertValue(out, "language.wheel", "EORST");
		assertValue(out, "language.words", "3");
		// The basket button waits for the first extra word (or level 8).
		assertValue(out, "extra.button.nl", "false");
	}

	@Test
	public void extraWordsFillTheBasketAndPayOnCollectAndShare() throws Exception {
		String out = language();
		assertValue(out, "extra.found", "1");
		assertValue(out, "extra.button", "true");
		assertValue(out, "extra.tutorial", "TutorialDialog");
		// The printed value doubles as the failure message, so a mismatch shows the actual text.
		assertTrue(value(out, "extra.bubble"), value(out, "extra.bubble").endsWith("AL GEVONDEN"));
		assertTrue(value(out, "overlay.texts"), value(out, "overlay.texts").contains("+25 5/5 Ophalen"));
		assertValue(out, "collect.credits", "325");
		assertValue(out, "close.shown", "false");
		assertTrue(value(out, "share.texts"), value(out, "share.texts").contains("+50 10/10"));
		// 50 above collect.credits (325), matching the "+50 10/10" share text.
		assertValue(out, "share.credits", "375");
		assertValue(out, "share.notice", "ER GING IETS MIS. PROBEER HET OPNIEUW.");
	}

	@Test
	public void theBackKeyClosesTheExtraWordsOverlay() throws Exception {
		String out = language();
		assertValue(out, "reopen.shown", "true");
		assertValue(out, "back.shown", "false");
	}
}
