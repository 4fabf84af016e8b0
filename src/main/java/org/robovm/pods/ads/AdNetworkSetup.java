package org.robovm.pods.ads;

import java.util.HashMap;
import java.util.Map;

import org.robovm.pods.Platform;
import org.robovm.pods.PlatformType;

/**
 * Initializes ad networks.
 *
 * Applications shouldn't use this API directly.
 */
public final class AdNetworkSetup {

    private static boolean debug;
    private static AdNetworkSetupListener listener;
    /**
     * Holds the keys exactly as last passed per network; a repeated setup call replaces the
     * earlier entry.
     */
    private static final Map<AdNetwork, String[]> keys = new HashMap<>();
    private static AdSetup setup;

    static {
        // Resolved once per class load, so every setup and test call goes to the same platform
        // implementation.
        setup = Platform.getPlatform().getInstance(AdSetup.class);
    }
    /**
     * Adds a listener so one can log if setup was good.
     * @param listener
     */
    public static void setListener(AdNetworkSetupListener listener) {
        AdNetworkSetup.listener = listener;
    }

    static AdNetworkSetupListener getListener() {
        return listener;
    }

    /**
     * Setup ad networks on both platforms. The key in this method will only be used on android
     * @param network Ad network.
     * @param key Android platform key.
     * @param iosKey iOS platform key.
     */
    public static void setup(AdNetwork network, String key, String iosKey) {
        // Off iOS the Android key is used, so a null Android key skips setup there.
        if (Platform.getType() != PlatformType.iOS)
            iosKey = key;

        if (iosKey != null)
            setup(network, iosKey);
    }

    /**
     * Setup ad networks on both platforms. The key in this method will only be used on android
     * @param network Ad network.
     * @param keys Android platform key.
     * @param iosKeys iOS platform key.
     */
    public static void setup(AdNetwork network, String[] keys, String[] iosKeys) {
        if (Platform.getType() != PlatformType.iOS)
            iosKeys = keys;

        // An empty key array is treated like null and skips setup entirely.
        if (iosKeys != null && iosKeys.length > 0)
            setup(network, iosKeys);
    }

    /**
     * Setup ad networks.
     * @param network Ad network.
     * @param keys  Required key values. How many differs per network.
     */
    public static void setup(AdNetwork network, String... keys) {
        // Keys are stored before the UI thread runs setup, so isSetup turns true even if that
        // setup later throws.
        AdNetworkSetup.keys.put(network, keys);

        // assure ad networks are setup on the main / UI thread
        Platform.getPlatform().runOnUIThread(() -> {
            // Network setup must run before the per-type setups, which expect the network to be
            // started; any failure is only printed, never rethrown to the caller.
            try {
                setup.setup(network, keys);
                InterstitialAd.setup(network);
                IncentivizedAd.setup(network);
                Offerwall.setup(network);
            }catch (Throwable e){
                e.printStackTrace();
            }
        });

    }

    /**
     * Returns true if have keys.
     */
    public static boolean isSetup(AdNetwork network) {
        // True once setup stored at least one key, whether or not the network accepted it.
        return getKeys(network) != null && getKeys(network).length > 0;
    }

    /**
     * @return Ad network keys. Might be null if not yet set up / no keys.
     */
    public static String[] getKeys(AdNetwork network){
        return keys.get(network);
    }

    /**
     * Sets debug mode for ad networks. Disabled by default. Call before {@link #setup(AdNetwork, String...)}.
     * @param debug Debug flag.
     */
    public static void setDebug(boolean debug) {
        AdNetworkSetup.debug = debug;
    }

    /**
     * @return  Debug enabled.
     */
    public static boolean isDebug() {
        return debug;
    }

    /**
     * Test setup (quality assurance / testing phase, etc) for networks that supports it.
     * Currently only Heyzap on android.
     */
    public static void test() {
        setup.test();
    }
}
