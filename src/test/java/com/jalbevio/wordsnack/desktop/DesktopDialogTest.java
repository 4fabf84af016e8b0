/*
 * Runs DesktopDialogProbe, and for the tools test also DesktopLauncher, in a separate run through
 * DesktopStartTest.runProbe, and checks what was printed. report finds a REPORT line by name and
 * strips its prefix, so most asserts compare exact values, while assertContains puts the whole
 * output in its failure message. The expected strings are the game's English texts, prices and
 * coin amounts as the running game shows them, so these asserts fail if those texts change.
 */
package com.jalbevio.wordsnack.desktop;

import static com.jalbevio.wordsnack.desktop.DesktopStartTest.runProbe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * Dialog jobs and developer tools through the running desktop game (DesktopDialogProbe), against
 * the backend stand-in.
 */
public class DesktopDialogTest {

	private static String report(String output, String name) {
		// The prefix is removed with replace, so the same text appearing inside the value would be
		// removed as well.
		return DesktopStartTest.line(output, "REPORT " + name + "=").replace("REPORT " + name + "=", "");
	}

	private static void assertContains(String output, String expected) {
		assertTrue(expected + " in\n" + output, output.contains(expected));
	}

	/** Tutorial, Settings' rows and links, Facebook login, a coupon typed at the desktop prompt, then the language. */
	@Test
	public void settings() throws Exception {
		// The JVM property named by DesktopLauncher.TEXT_INPUT_PROPERTY carries SNACK50, which
		// answers the desktop text prompt when the probe taps the coupon area.
		String out = runProbe(DesktopDialogProbe.class, List.of("-D" + DesktopLauncher.TEXT_INPUT_PROPERTY + "=SNACK50"), "settings");
		assertContains(report(out, "tutorial.title"), "Welcome!");
		assertEquals("false", report(out, "tutorial.shown"));
		assertEquals("sound off and saved", "false saved false", report(out, "sound"));
		assertEquals("true", report(out, "music.delayed"));
		assertEquals("true", report(out, "music.faded"));
		assertContains(report(out, "help.pages"), "Write to us, we are glad to help.|Contact us|How to play|");
		assertContains(out, "OPEN https://legal-terms.example/eula");
		assertContains(out, "OPEN mailto:support@game-studio.example?subject=Word%20Game%20Support");
		assertContains(out, "OPEN https://www.facebook.com/");
		assertEquals("an unpaid No-Ads purchase leaves the ads on", "true Advertisements|", report(out, "ads"));
		assertEquals("Facebook|Log out|", report(out, "facebook"));
		assertEquals("falseFacebook|Log in|", report(out, "facebook.out"));
		// 350 is the 300 credits seen at the start of the shop scenario plus the coupon's 50.
		assertEquals("the 50 coins of coupon SNACK50", "350", report(out, "coupon.credits"));
		assertContains(report(out, "language"), "NL |Geluid|Muziek|Meldingen|Taal: Nederlands|");
	}

	/** The shop: packs, an unpaid purchase, a paid one the server rejects, restore; then Free coins. */
	@Test
	public void shop() throws Exception {
		String out = runProbe(DesktopDialogProbe.class, List.of(), "shop");
		// The shop's labels are read in child order. The empty fields between the bars are visible
		// labels with no text, such as the label that comes before 250.
		assertContains(report(out, "shop.rows"), "|250||€0.99|900|+20% free|€2.99|1600|+30% free|€4.99|3500|+40% free|€9.99|7500|+50% free|€19.99|Remove ads|€2.99|Free coins|Restore|");
		assertEquals("300 []", report(out, "unpaid"));
		assertEquals("300 [The purchase failed.]", report(out, "rejected"));
		assertEquals("300", report(out, "restore"));
		assertEquals("|Watch a video|+5|Share with friends|+50|Complete offers|+100|", report(out, "free.rows"));
		assertEquals("no video is ready on the desktop", "300 [Something went wrong. Please try again.]", report(out, "video"));
		assertEquals("logged in to Facebook, but the desktop cannot share: no wait, no coins", "true true 300", report(out, "share"));
	}

	/** Daily bonus, rate, share prompt, notification alert and game completion. */
	@Test
	public void rewards() throws Exception {
		String out = runProbe(DesktopDialogProbe.class, List.of(), "rewards");
		assertContains(report(out, "bonus.button"), "|COLLECT|");
		// The bonus report is the credit gain followed by shown false ready false. Only the gain's
		// range is checked, and the other four words are compared in one string.
		String[] bonus = report(out, "bonus").split(" ");
		int credits = Integer.parseInt(bonus[0]);
		assertTrue(out, credits >= 15 && credits <= 125);
		// subList(1, 5) takes the four words after the gain.
		assertEquals("shown false ready false", String.join(" ", List.of(bonus).subList(1, 5)));
		assertContains(report(out, "rate.text"), "Rate and get 160 coins|Rate|");
		assertContains(out, "OPEN https://game.example/en");
		assertEquals("160 rated true", report(out, "rate"));
		assertEquals("Earn free coins|+50|Share with friends|", report(out, "share.text"));
		assertContains(report(out, "share"), "Something went wrong. Please try again.] shown true");
		assertEquals("false", report(out, "notifications"));
		assertEquals("Notifications|Shall we remind you of your daily bonus?|No|Yes|", report(out, "alert.text"));
		assertEquals("true shown false", report(out, "alert"));
		assertContains(report(out, "completion.text"), "You have solved every level.");
		assertEquals("false", report(out, "completion"));
	}

	/** The developer tools from the desktop start: screenshots, the video state, a purchase check. */
	@Test
	public void tools() throws Exception {
		// A fresh temporary home makes the count of 4 files in the 3.5" folder depend on this run
		// alone.
		File home = Files.createTempDirectory("wordsnack-home").toFile();
		String out = runProbe(home, DesktopLauncher.class, List.of(), "screenshots", "en", "_3_5");
		assertContains(out, "All screenshot made!");
		assertEquals(4, new File(home, "_design/screenshots/en/3.5\"").list().length);

		// The video scenario passes en through to the game start, and DORW is the sorted wheel of
		// the level that start shows to a returning player.
		assertEquals("credits 1408 music false ads false wheel DORW language EN",
				report(runProbe(DesktopDialogProbe.class, List.of(), "video", "en"), "video"));
		assertContains(runProbe(DesktopDialogProbe.class, List.of(), "verify-purchase"), "PurchaseVerificationTester returned valid purchase.");
	}
}
