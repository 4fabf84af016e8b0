/*
 * Runs the ad networks' Android code under Robolectric against a local ad server and checks which
 * listener events each setup and offerwall call produces, and in what order. The @Before method
 * makes Gdx.app report Android, gives AndroidConfig an application and a started activity, points
 * the client at the server through a system property and records setup results; @After stops the
 * server and clears that property. Tests make their calls, poll with await until the expected
 * event appears, then compare the whole event list.
 */
package org.robovm.pods.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adsdk.server.AdServer;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.sdk.client.AdServerClient;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robovm.pods.android.AndroidConfig;

@RunWith(RobolectricTestRunner.class)
public class AndroidAdNetworksTest {
	/**
	 * Appended to by the listeners and read by the await conditions and the final assertions,
	 * which compare it in exact order.
	 */
	private final List<String> events = new CopyOnWriteArrayList<>();
	private AdServer server;

	/** Waits for the ad server's replies, which Volley delivers on the main looper. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of a 10 ms sleep plus a main-looper idle, about five seconds; the
		// condition is checked first, so one that already holds costs no wait.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more after the loop, so a condition met by the last idle still passes.
		assertTrue("timed out", done.getAsBoolean());
	}

	@Before
	public void startAndroid() throws Exception {
		// Only getType answers; every other Application method returns null.
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] { Application.class },
				(proxy, method, args) -> method.getName().equals("getType") ? Application.ApplicationType.Android : null);
		AndroidConfig.setApplication(RuntimeEnvironment.getApplication());
		AndroidConfig.setLaunchActivity(Robolectric.buildActivity(Activity.class).setup().get());
		server = new AdServer();
		// Set before any setup call so the client reaches the local server, and cleared in stop so
		// later tests do not inherit it.
		System.setProperty(AdServerClient.SERVER_SETTING, server.url());
		AdNetworkSetup.setListener(new AdNetworkSetupListener() {
			@Override
			public void onSuccess(AdNetwork network) {
				events.add("setup " + network);
			}

			@Override
			public void onFail(AdNetwork network) {
				events.add("failed " + network);
			}
		});
	}

	@After
	public void stop() {
		server.stop();
		System.clearProperty(AdServerClient.SERVER_SETTING);
		// Set to null rather than restored to an earlier value.
		Gdx.app = null;
	}

	@Test
	public void eachNetworkIsSetUpWithItsKey() throws Exception {
		// An empty key yields the failed event, and the same network set up again with a real key
		// then succeeds, as the expected list shows.
		AdNetworkSetup.setup(AdNetwork.Tapjoy, "");
		AdNetworkSetup.setup(AdNetwork.Tapjoy, "sdk-key");
		AdNetworkSetup.setup(AdNetwork.TapResearch, "token");
		AdNetworkSetup.setup(AdNetwork.Heyzap, "publisher");
		// Only the last setup is awaited; the assertion then needs all four events already present
		// and in call order.
		await(() -> events.contains("setup Heyzap"));

		assertEquals(List.of("failed Tapjoy", "setup Tapjoy", "setup TapResearch", "setup Heyzap"), events);
		assertTrue(AdNetworkSetup.isSetup(AdNetwork.Heyzap));
	}

	@Test
	public void nativeXOfferwallLoadsShowsAndRedeemsEachPayoutOnce() throws Exception {
		Offerwall.setListener(new AdListener() {
			@Override
			public void onLoad(AdNetwork network, String tag) {
				events.add("load " + tag);
			}

			@Override
			public void onLoadError(AdNetwork network, String tag) {
				events.add("loadError " + tag);
			}

			@Override
			public void onShow(AdNetwork network, String tag) {
				events.add("show " + tag);
			}

			@Override
			public void onShowError(AdNetwork network, String tag) {
				events.add("showError " + tag);
			}

			@Override
			public void onClick(AdNetwork network, String tag) {
			}

			@Override
			public void onHide(AdNetwork network, String tag) {
				events.add("hide " + tag);
			}
		});
		Offerwall.setRewardListener((network, tag, amount) -> events.add("reward " + network + " " + amount));
		// Both payouts exist before setup, so the session that setup opens finds them unredeemed:
		// 5 + 10 gives the single 15.0 reward awaited below.
		server.addPayout("earlier", 5);
		server.addPayout("earlier too", 10);

		AdNetworkSetup.setup(AdNetwork.NativeX, "app-id");
		// the new session has unredeemed payouts: both are summed into one reward
		await(() -> events.contains("reward NativeX 15.0"));

		Offerwall.load(AdNetwork.NativeX, "wall");
		// With no offer on the server the first load reports loadError; after addOffer the same
		// load succeeds.
		await(() -> events.contains("loadError wall"));
		server.addOffer("offer-1");
		Offerwall.load(AdNetwork.NativeX, "wall");
		await(() -> events.contains("load wall"));

		// Added while the wall is loaded; showing it gives show, hide and then the 7.0 reward, in
		// that order in the expected list.
		server.addPayout("in the wall", 7);
		Offerwall.show(AdNetwork.NativeX, "wall");
		await(() -> events.contains("reward NativeX 7.0"));
		// A second show of the same tag with no new load gives showError.
		Offerwall.show(AdNetwork.NativeX, "wall");

		// a resume opens a new session; the paid payouts are not paid again
		AndroidConfig.onResume();
		// A fixed sleep and one idle stand in for await because the check is that nothing more
		// arrives, which no condition can wait for.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// The list ends without another reward, so the session opened by the resume pays neither
		// the 15.0 nor the 7.0 again.
		assertEquals(List.of("setup NativeX", "reward NativeX 15.0", "loadError wall", "load wall", "show wall", "hide wall",
				"reward NativeX 7.0", "showError wall"), events);
	}
}
