/*
 * Starts the Android SDK of each ad network from the keys given to AdNetworkSetup.setup, which
 * calls this class on the UI thread and catches and prints anything thrown. Each network is
 * reported to the AdNetworkSetup listener through onSuccess or onFail. The report comes at once,
 * from a background thread or from an SDK callback, depending on the network. The listener and the
 * activity are looked up each time they are needed, not stored.
 */
package org.robovm.pods.ads;

import android.app.Activity;

import com.sdk.client.AdServerClient;
import com.heyzap.sdk.ads.HeyzapAds;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;
import com.tapr.sdk.TapResearch;

import java.util.Hashtable;

import org.robovm.pods.Log;
import org.robovm.pods.android.ActivityLifecycleListenerAdapter;
import org.robovm.pods.android.AndroidConfig;

final class AndroidAdSetup implements AdSetup {

    @Override
    public void test() {
        // Opens Heyzap's test activity on the launch activity held by AndroidConfig.
        HeyzapAds.startTestActivity(AndroidConfig.getLaunchActivity());
    }

    @Override
    public void setup(AdNetwork network, String... keys) {
        // Every case needs at least one key and uses only keys[0], so extra keys are ignored. An
        // empty array throws IllegalArgumentException, which reaches the catch in
        // AdNetworkSetup.setup.
        switch (network) {
            case Heyzap:
                if (keys.length < 1)
                    throw new IllegalArgumentException("Need to specify 1 key for Heyzap: publisherID");

                // Heyzap is started on a separate thread
                new Thread(() -> {
                    if (AdNetworkSetup.isDebug())
                        HeyzapAds.setThirdPartyVerboseLogging(true);

                    // Repeated setup calls skip start once Heyzap reports it has started.
                    if (!HeyzapAds.hasStarted()) {
                        HeyzapAds.start(keys[0], activity());
                    }

                    // Sent after start returns, on the background thread, with no SDK result
                    // checked.
                    if (listener() != null) listener().onSuccess(AdNetwork.Heyzap);
                }).start();

                break;
            case NativeX:
                if (keys.length < 1)
                    throw new IllegalArgumentException("Need to specify 1 key for NativeX: appId");

                setupNativeX(keys[0]);
                // Every resume creates the NativeX session again with the same appId. Each setup
                // call registers one more listener.
                AndroidConfig.registerActivityLifecycleListener(new ActivityLifecycleListenerAdapter() {
                    @Override
                    public void onResume() {
                        setupNativeX(keys[0]);
                    }
                });

                // Reported before the session callback arrives. A failed session only logs an
                // error and never reaches onFail.
                if (listener() != null) listener().onSuccess(AdNetwork.NativeX);
                break;
            case Tapjoy:
                if (keys.length < 1)
                    throw new IllegalArgumentException("Need to specify 1 key for Tapjoy: sdkKey");

                // Success or failure comes later through the connect callbacks, so onSuccess or
                // onFail may fire after setup returns. The empty Hashtable passes no connect
                // flags.
                Tapjoy.connect(AndroidConfig.getApplication(), keys[0], new Hashtable<String, Object>(), new TJConnectListener() {
                    @Override
                    public void onConnectSuccess() {
                        if (listener() != null) listener().onSuccess(AdNetwork.Tapjoy);
                    }

                    @Override
                    public void onConnectFailure() {
                        if (listener() != null) listener().onFail(AdNetwork.Tapjoy);
                    }
                });
                break;
            case Pollfish:
                if (keys.length < 1)
                    throw new IllegalArgumentException("Need to specify 1 key for Pollfish: appKey");

                // Pollfish only has its key count checked; no SDK call is made here.
                if (listener() != null) listener().onSuccess(AdNetwork.Pollfish);
                break;
            case TapResearch:
                if (keys.length < 1)
                    throw new IllegalArgumentException("Need to specify 1 key for TapResearch: apiToken");

                TapResearch.configure(keys[0], AndroidConfig.getApplication());
                if (listener() != null) listener().onSuccess(AdNetwork.TapResearch);
                break;
        }
    }

    private static void setupNativeX(String appId) {
        // Only failure is acted on, and then only by logging; success and the cached flag are
        // ignored.
        AdServerClient.createSession(AndroidConfig.getApplication(), appId, (success, isCached, message) -> {
            if (!success)
                Log.err("NativeX failed to launch!");
        });
    }

    /**
     * Read on each use so that a listener set after setup still receives results.
     */
    private static AdNetworkSetupListener listener() {
        return AdNetworkSetup.getListener();
    }

    private static Activity activity() {
        // Looks up the activity that AndroidConfig holds for the AdNetworkSetup class.
        return AndroidConfig.getActivity(AdNetworkSetup.class);
    }
}
