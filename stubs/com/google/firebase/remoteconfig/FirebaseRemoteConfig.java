// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig, not served by Maven Central;
// the backend is not rebuilt): a fetch succeeds and brings no values from a server, so after
// activation every key has the default that the app set.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Developer mode only changes how the server's answers are cached; there is no server here. */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public synchronized void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /** The server's values; this stand-in has no server, so none arrive. */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        fetched.clear();
        return Tasks.forResult(null);
    }

    public synchronized boolean activateFetched() {
        active.clear();
        active.putAll(fetched);
        // Always true here, even when nothing was fetched; Firebase returns false when no fetched
        // config exists or it was already activated.
        return true;
    }

    /** The active value, else the default, else an empty value, as the SDK gives. */
    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.getOrDefault(key, "");
        return new FirebaseRemoteConfigValue(value);
    }
}
