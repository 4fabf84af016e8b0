/*
 * Runs AdManager against the Android ad classes under Robolectric. Gdx.app is replaced by a proxy
 * that reports Android, queues posted runnables in a static queue and serves AndroidPreferences
 * from the Robolectric context. The test thread plays the game's thread: await drains that queue
 * and the main looper until a condition holds or 300 rounds pass. AdManager.setup and the banner
 * listener run only in the first test, guarded by the static setUp flag, and every test then waits
 * for a rewarded video to be ready. restore resets premium, the remote config and video skipping,
 * and puts back the original Gdx.app and Gdx.files.
 */
package com.jalbevio.wordsnack.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.heyzap.sdk.ads.IncentivizedAd;
import com.heyzap.sdk.ads.OfferWall;
import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.ads.AdTracker;
import com.jalbevio.commons.ads.AdType;
import com.jalbevio.wordsnack.account.AccountData;
import com.jalbevio.wordsnack.status.LevelProgress;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.google.gson.Gson;
import com.tapjoy.Tapjoy;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robovm.pods.ads.AdNetwork;
import org.robovm.pods.android.AndroidConfig;

/**
 * The game's ads on Android: AdManager drives the Android ad classes, which run against the ad
 * network stand-ins. The game's thread is played by a queue that the test runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidAdManagerTest {
	/**
	 * Shared by the proxy's postRunnable and by await; it plays the game thread's queue.
	 */
	private static final Queue<Runnable> posted = new ConcurrentLinkedQueue<>();
	/**
	 * Every height the banner listener reports, in order; it is kept across tests because the
	 * listener is registered only once.
	 */
	private static final List<Float> bannerHeights = new ArrayList<>();
	/**
	 * Set after the first setup, so AdManager.setup and the listener registration are never
	 * repeated.
	 */
	private static boolean setUp;
	private final AdManager ads = AdManager.getInstance();
	/**
	 * Captured when each test instance is made, so restore can put the real Gdx.app and Gdx.files
	 * back.
	 */
	private final Application running = Gdx.app;
	private final Files files = Gdx.files;

	static Application android(Context context) {
		return (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] { Application.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
						case "getType":
							return Application.ApplicationType.Android;
						case "postRunnable":
							// add always returns true for this queue, so the call yields null
							// either way, matching postRunnable's void result.
							return posted.add((Runnable) args[0]) ? null : null;
						case "getPreferences":
							// Each name maps to a SharedPreferences file of that name opened with
							// mode 0, the private mode.
							return new AndroidPreferences(context.getSharedPreferences((String) args[0], 0));
						default:
							// Any other method returns 0 when its return type is int and null
							// otherwise.
							return method.getReturnType() == int.class ? 0 : null;
					}
				});
	}

	/** Runs what was posted to the game's and the main thread until done. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 300 rounds with a 5 ms sleep each, about 1.5 seconds plus work time, run before
		// the final assertion reports a timeout.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			// poll continues until the queue is empty, so runnables posted during the drain also
			// run in this round.
			for (Runnable runnable; (runnable = posted.poll()) != null; ) runnable.run();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static int credits() {
		return PlayerStatus.getInstance().getAvailableCredits();
	}

	@Before
	public void start() throws Exception {
		Gdx.app = android(RuntimeEnvironment.getApplication());
		Gdx.files = new HeadlessFiles();
		if (!setUp) {
			setUp = true;
			AndroidConfig.setApplication(RuntimeEnvironment.getApplication());
			// A Robolectric activity run through create, start and resume is registered as the
			// launch activity.
			AndroidConfig.setLaunchActivity(Robolectric.buildActivity(Activity.class).setup().get());
			ads.registerBannerHeightChangeListener(bannerHeights::add);
			ads.setup();
		}
		// Each test starts only once a rewarded video is ready, so the shows below find an ad.
		await(ads::isRewardedVideoAvailable);
	}

	@After
	public void restore() throws Exception {
		Field premium = AbstractAccountData.class.getDeclaredField("premium");
		premium.setAccessible(true);
		premium.set(AccountData.getInstance(), false);
		AdManagerTest.serverSends("{}");
		// Viewers finish videos again, since the video test switches skipping on.
		IncentivizedAd.setViewerSkips(false);
		Gdx.app = running;
		Gdx.files = files;
	}

	@Test
	public void eachNetworkStartsWithItsKeyAndOffersItsAds() {
		assertTrue(ads.isIncentiveAdAvailable(AdNetwork.Tapjoy));
		assertTrue(ads.isIncentiveAdAvailable(AdNetwork.Heyzap));
		assertTrue("Pollfish is set up from its key", ads.isNetworkSetup(AdNetwork.Pollfish));
		assertFalse("but it never has an ad", ads.isIncentiveAdAvailable(AdNetwork.Pollfish));
	}

	@Test
	public void interstitialsFollowTheLevelsOfTheFrequencyPairs() throws Exception {
		int shown = AdTracker.getInstance().getAdInfo(AdType.Interstitial).impressions;
		// Under the default frequency pairs, which start at level 7 with every 3rd level, only
		// levels 7 and 10 of 5 to 10 pass.
		for (int level = 5; level <= 10; level++) {
			// what the level transition does
			if (ads.shouldShowInterstitial(level)) ads.showInterstitial();
			// Waiting for the queue to empty lets each shown interstitial be counted before the
			// next level.
			await(() -> posted.isEmpty());
		}
		assertEquals("after levels 7 and 10", shown + 2, AdTracker.getInstance().getAdInfo(AdType.Interstitial).impressions);
	}

	@Test
	public void theBannerShowsFromTheFirstBannerLevelAndTheScreensMakeRoom() throws Exception {
		LevelProgress progress = PlayerStatus.getInstance().getLevelProgress();
		int level = progress.level();
		// The expected height is 50 density-independent pixels scaled by the display density, for
		// example 50 at density 1 or 100 at density 2.
		float height = 50 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
		// With the first banner level set one above the current level, setting the current level
		// again hides the banner before the test step.
		AdManagerTest.serverSends("{\"firstBannerLevel\": " + (level + 1) + "}");
		progress.setLevel(level);
		await(() -> ads.getBannerHeight() == 0);
		// Cleared so that only the change caused by the next level-up is left to compare.
		bannerHeights.clear();

		// Reaching the first banner level shows the banner, and the listener receives its height
		// exactly once.
		progress.setLevel(level + 1);
		await(() -> ads.getBannerHeight() == height);
		assertEquals(List.of(height), bannerHeights);
	}

	@Test
	public void aWatchedVideoEarnsTheVideoRewardUpToTheDailyLimitAndASkippedOneNothing() throws Exception {
		// Day 0 resets the daily count, so the limit checks start fresh.
		PlayerStatus.getInstance().getRewardStatus().setLastVideoWatchDay(0);
		List<Object> results = new ArrayList<>();
		int credits = credits();
		// A skipped video reports false and adds no credits.
		IncentivizedAd.setViewerSkips(true);
		ads.showRewardedVideo(results::add);
		await(() -> results.size() == 1);
		assertEquals(credits, credits());

		IncentivizedAd.setViewerSkips(false);
		for (int watched = 1; watched <= 3; watched++) {
			// Each new video has to be past its waiting time and ready again before it is shown.
			assertTrue(ads.isVideoWaitingOver());
			await(ads::isRewardedVideoAvailable);
			ads.showRewardedVideo(results::add);
			int count = watched + 1;
			await(() -> results.size() == count);
		}
		assertEquals(List.of(false, true, true, true), results);
		assertEquals("3 videos of 5 credits", credits + 15, credits());
		assertFalse("maxVideoWatchesPerDay reached", ads.isVideoWaitingOver());

		PlayerStatus.getInstance().getRewardStatus().setLastVideoWatchDay(0);
		assertTrue("a new day", ads.isVideoWaitingOver());
	}

	@Test
	public void offerwallRewardsAreCreditedOnce() throws Exception {
		List<Object> shown = new ArrayList<>();
		int credits = credits();
		// The network is given 30 to award before its offerwall is shown; the award reaches the
		// credits through posted work.
		Tapjoy.awardCurrency(30);
		ads.showIncentiveAd(AdNetwork.Tapjoy, shown::add);
		await(() -> credits() == credits + 30);

		OfferWall.completeOffer(20);
		ads.showIncentiveAd(AdNetwork.Heyzap, shown::add);
		await(() -> credits() == credits + 50);

		// Asking for rewards again must not credit the 30 and 20 a second time, so the total stays
		// 50 above the start.
		ads.requestOfferwallRewards();
		await(() -> posted.isEmpty());
		assertEquals(credits + 50, credits());
		assertEquals(List.of(true, true), shown);
	}

	@Test
	public void aPremiumAccountSwitchesEveryAdOff() throws Exception {
		int shown = AdTracker.getInstance().getAdInfo(AdType.Interstitial).impressions;
		// Only premium is set in the parsed data, and updateFromRegistration applies it to the
		// running account.
		AccountData premium = new Gson().fromJson("{\"premium\": true}", AccountData.class);
		AccountData.getInstance().updateFromRegistration(premium);
		await(() -> posted.isEmpty());

		assertFalse(ads.areAdsOn());
		assertEquals(0f, ads.getBannerHeight(), 0f);
		// The listener's last report is 0, so the screens give back the room the banner took.
		assertEquals(Float.valueOf(0f), bannerHeights.get(bannerHeights.size() - 1));
		for (int level = 1; level <= 30; level++) {
			assertFalse(ads.shouldShowInterstitial(level));
		}
		// Even a direct showInterstitial call adds no impression while the account is premium.
		ads.showInterstitial();
		await(() -> posted.isEmpty());
		assertEquals(shown, AdTracker.getInstance().getAdInfo(AdType.Interstitial).impressions);
	}
}
