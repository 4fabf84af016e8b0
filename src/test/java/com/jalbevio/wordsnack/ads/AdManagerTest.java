/*
 * Checks AdManager on the desktop, where no ad network ever has an ad ready. setup runs once
 * before any test, and HeadlessGdx.runPosted runs the work it queued. serverSends feeds JSON
 * through AppConfig.update as a remote fetch would. After each test, restore sends an empty object
 * and zeroes resumeTime, so the next test sees no recent resume. The last test runs RemoveAdsProbe
 * through DesktopStartTest.runProbe and matches the lines it prints.
 */
package com.jalbevio.wordsnack.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalbevio.commons.HeadlessGdx;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.wordsnack.AppConfig;
import com.jalbevio.wordsnack.desktop.DesktopStartProbe;
import com.jalbevio.wordsnack.desktop.DesktopStartTest;
import com.jalbevio.wordsnack.scene.dialogs.AlertDialog;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robovm.pods.ads.AdNetwork;

/**
 * The game's ads on the desktop, where the ad API's Headless implementations apply: nothing is
 * ever ready, so every job ends on its "not available" path.
 */
public class AdManagerTest {
	private final AdManager ads = AdManager.getInstance();

	@BeforeClass
	public static void start() throws Exception {
		HeadlessGdx.start();
		AdManager.getInstance().setup();
		HeadlessGdx.runPosted();
	}

	/** What a remote config fetch does with the values the server sends. */
	static void serverSends(String json) {
		// Parsing into an AppConfig and passing it to update mirrors what a remote config fetch
		// does.
		AppConfig.getInstance().update(new Gson().fromJson(json, AppConfig.class));
	}

	@After
	public void restore() throws Exception {
		serverSends("{}");
		Field resumeTime = AdManager.class.getDeclaredField("resumeTime");
		resumeTime.setAccessible(true);
		// Zeroing resumeTime removes the pause that resume() starts, so later interstitial checks
		// are not blocked by it.
		resumeTime.set(ads, 0L);
	}

	@Test
	public void eachNetworkIsSetUpFromItsKeyButNoAdIsAvailable() {
		for (AdNetwork network : new AdNetwork[] { AdNetwork.Heyzap, AdNetwork.Tapjoy, AdNetwork.NativeX, AdNetwork.Pollfish }) {
			// Set up here only means the key was found; the checks below show that nothing is
			// offered.
			assertTrue(network + " has a key in app-config.json", ads.isNetworkSetup(network));
		}
		assertFalse("no key exists for TapResearch", ads.isNetworkSetup(AdNetwork.TapResearch));
		assertFalse(ads.isRewardedVideoAvailable());
		for (AdNetwork network : AppConfig.getInstance().getOfferwallPriority()) {
			assertFalse(ads.isIncentiveAdAvailable(network));
		}
		assertEquals("no banner, no room made for it", 0f, ads.getBannerHeight(), 0f);

		// A video shown anyway fails and earns nothing.
		int credits = PlayerStatus.getInstance().getAvailableCredits();
		List<Object> results = new ArrayList<>();
		// runPosted runs any work the failed show queued before the result is checked.
		ads.showRewardedVideo(results::add);
		HeadlessGdx.runPosted();
		assertEquals(List.of(false), results);
		assertEquals(credits, PlayerStatus.getInstance().getAvailableCredits());
	}

	@Test
	public void interstitialsFollowTheFrequencyPairsButNotRightAfterAResume() {
		List<Integer> levels = new ArrayList<>();
		// Levels 1 to 22 cover all three frequency pairs.
		for (int level = 1; level <= 22; level++) {
			if (ads.shouldShowInterstitial(level)) levels.add(level);
		}
		// {7, 3, 15, 2, 20, 1}: from level 7 every 3rd, from 15 every 2nd, from 20 each level
		assertEquals(List.of(7, 10, 13, 15, 17, 19, 20, 21, 22), levels);

		ads.resume();
		// Right after a resume the pause blocks even level 20, a level that shows an ad every
		// time.
		assertFalse(ads.shouldShowInterstitial(20));
		// A pause time of zero ends that block at once, so the same level passes.
		serverSends("{\"resumeAdPauseTime\": 0}");
		assertTrue(ads.shouldShowInterstitial(20));
	}

	@Test
	public void askingToRemoveAdsOffersTheNoAdsPurchaseWhichTheStoreLeavesUnpaid() throws Exception {
		// The prompt is asked at 15 but not at 16, so it follows its own level rule, separate from
		// interstitials.
		assertTrue(ads.shouldAskToRemoveAds(15));
		assertFalse(ads.shouldAskToRemoveAds(16));
		String output = DesktopStartTest.runProbe(RemoveAdsProbe.class, List.of());
		// The whole output is the failure message, so a mismatch shows every line the probe
		// printed.
		assertEquals(output, "PROMPT shown=true", DesktopStartTest.line(output, "PROMPT"));
		assertEquals(output, "ADS on=true prompt=false", DesktopStartTest.line(output, "ADS"));
	}

	/** The desktop start; then the prompt (as a tap on the banner strip opens it) and its Yes. */
	public static class RemoveAdsProbe {
		public static void main(String[] args) throws Exception {
			// The steps run in order after the desktop start: play from start, wait, open the
			// prompt, wait, report and tap Yes, wait, report.
			DesktopStartProbe.run(args, DesktopStartProbe.playFromStart(), DesktopStartProbe.pause(2), () -> {
				// Any dialog already open is hidden first, so the prompt's AlertDialog is the one
				// shown.
				DialogManager.getInstance().hideDialog();
				AdManager.getInstance().askToRemoveAds();
				return true;
			}, DesktopStartProbe.pause(1), () -> {
				DesktopStartProbe.print("PROMPT shown=" + DialogManager.getInstance().getDialog(AlertDialog.class).isShown());
				// Yes is found as a Label with exactly that text and is tapped as a user would tap
				// it.
				DesktopStartProbe.tap(DesktopStartProbe.<Label>find(actor -> actor instanceof Label
						&& "Yes".contentEquals(((Label) actor).getText())));
				return true;
			}, DesktopStartProbe.pause(2), () -> {
				// Ads stay on after Yes because the desktop store never completes the purchase,
				// and by then the prompt has closed.
				DesktopStartProbe.print("ADS on=" + AdManager.getInstance().areAdsOn() + " prompt="
						+ DialogManager.getInstance().getDialog(AlertDialog.class).isShown());
				return true;
			});
		}
	}
}
