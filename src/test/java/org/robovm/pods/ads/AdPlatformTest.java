/*
 * Checks how the ad API chooses what to run from the application type that Gdx.app reports: which
 * platform's key setup keeps, and which interstitial and banner classes act when a platform has
 * none of its own. Each test puts a proxy application into Gdx.app, and the @After method puts
 * back the one captured when the test instance was built.
 */
package org.robovm.pods.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class AdPlatformTest {

	/** A libGDX application of the given type that runs posted runnables at once. */
	static Application app(Application.ApplicationType type) {
		// The proxy answers only getType and postRunnable; every other method returns null, so
		// calling one with a primitive return type would throw NullPointerException on unboxing.
		return (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] { Application.class },
				(proxy, method, args) -> {
					if (method.getName().equals("getType")) {
						return type;
					}
					// The runnable finishes before postRunnable returns, so listener callbacks
					// happen synchronously and can be asserted straight after.
					if (method.getName().equals("postRunnable")) {
						((Runnable) args[0]).run();
					}
					return null;
				});
	}

	/**
	 * Read when each test instance is created, before its test body changes Gdx.app, so restoreApp
	 * undoes exactly that test's swap.
	 */
	private final Application running = Gdx.app;

	@After
	public void restoreApp() {
		Gdx.app = running;
	}

	@Test
	public void eachPlatformGetsItsOwnKey() {
		Gdx.app = app(Application.ApplicationType.iOS);
		AdNetworkSetup.setup(AdNetwork.Tapjoy, "android-key", "ios-key");
		assertEquals("ios-key", AdNetworkSetup.getKeys(AdNetwork.Tapjoy)[0]);

		Gdx.app = app(Application.ApplicationType.Desktop);
		// The same two keys again; the desktop result shows the key is picked per call from the
		// current type, replacing what the iOS call stored.
		AdNetworkSetup.setup(AdNetwork.Tapjoy, "android-key", "ios-key");
		assertEquals("the desktop takes the Android key", "android-key", AdNetworkSetup.getKeys(AdNetwork.Tapjoy)[0]);
	}

	@Test
	public void withoutAdsOnThePlatformAnInterstitialIsNeverReady() {
		// No desktop or iOS implementation exists, so the headless one is used.
		Gdx.app = app(Application.ApplicationType.Desktop);
		List<String> calls = new ArrayList<>();
		InterstitialAd.setListener(new AdListener() {
			@Override
			public void onLoad(AdNetwork network, String tag) {
				calls.add("load");
			}

			@Override
			public void onLoadError(AdNetwork network, String tag) {
				calls.add("loadError");
			}

			@Override
			public void onShow(AdNetwork network, String tag) {
				calls.add("show");
			}

			@Override
			public void onShowError(AdNetwork network, String tag) {
				calls.add("showError " + network + " " + tag);
			}

			@Override
			public void onClick(AdNetwork network, String tag) {
				calls.add("click");
			}

			@Override
			public void onHide(AdNetwork network, String tag) {
				calls.add("hide");
			}
		});
		AdNetworkSetup.setup(AdNetwork.Heyzap, "publisher");
		InterstitialAd.load(AdNetwork.Heyzap, "level");
		InterstitialAd.show(AdNetwork.Heyzap, "level");

		// The list must equal this single entry, so load gives neither onLoad nor onLoadError, and
		// show reports its error with the network and tag it was given.
		assertEquals(List.of("showError Heyzap level"), calls);
	}

	@Test
	public void androidTakesTheNetworksBannerAndElseTheHeadlessOne() {
		Gdx.app = app(Application.ApplicationType.Android);
		// AndroidBannerAdHeyzap, made with the BannerAd, is ready as soon as it exists.
		assertTrue(new BannerAd(AdNetwork.Heyzap).isReady());
		// There is no AndroidBannerAdNativeX, so the banner is the headless one.
		assertFalse(new BannerAd(AdNetwork.NativeX).isReady());
	}
}
