/*
 * Abstract base for app-specific remote settings, kept as a single lazily created instance of the
 * class named in app-config.json. On first use it registers that class's defaults with the
 * Firebase remote config service. It then reuses a stored copy from StorageManager or builds a new
 * one by reflection. refresh fetches new values and schedules itself again, and subclasses react
 * through onRefresh.
 */
package com.jalbevio.commons;

import com.jalbevio.commons.server.firebase.FirebaseRemoteConfigService;
import com.jalbevio.commons.storage.Storage;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.TimerUtils;

import com.badlogic.gdx.utils.Timer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.robovm.pods.Platform;

public abstract class ServerConfig extends Storage<ServerConfig> {
    private static final String TAG = ServerConfig.class.getSimpleName();

    private static ServerConfig instance;
    private static FirebaseRemoteConfigService service;
    private static Timer.Task refreshTask;

    /**
     * Intervals are in seconds; configRefreshInterval is also passed to fetch, truncated to a long
     * (600).
     */
    protected float configRefreshInterval = 10f * 60f; // 10 minutes
    protected float dataReloadInterval = 60f * 60f; // 1 hour
    protected float dataStoreInterval = 60f * 2f; // 2 minutes
    protected boolean useFacebookAuthentication = true;
    protected boolean searchDuplicateRegistration = true;
    protected boolean sharingEnabled = true;

    protected ServerConfig() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ServerConfig> T getInstance() {
        if (instance == null) {
            Class<T> configClass = CommonsConfig.getInstance().getServerConfigClass();
            service = Platform.getPlatform().getInstance(FirebaseRemoteConfigService.class);
            service.setDefaults(configClass);
            instance = StorageManager.getInstance().get(configClass);
            if (instance == null) {
                instance = newConfig();
            }
        }
        return (T) instance;
    }

    /**
     * Uses the declared no-arg constructor even when it is not public. Returns null after printing
     * the stack trace if the object cannot be created.
     */
    protected static <T extends ServerConfig> T newConfig() {
        try {
            T config;
            Constructor<T> configClass = CommonsConfig.getInstance().<T>getServerConfigClass().getDeclaredConstructor();
            configClass.setAccessible(true);
            config = configClass.newInstance();
            return config;
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            e.printStackTrace();
            return null;
        }

    }

    public float getDataReloadInterval() {
        return dataReloadInterval;
    }

    public float getDataStoreInterval() {
        return dataStoreInterval;
    }

    public boolean shouldUseFacebookAuthentication() {
        return useFacebookAuthentication;
    }

    public boolean shouldSearchDuplicateRegistration() {
        return searchDuplicateRegistration;
    }

    public boolean isSharingEnabled() {
        return sharingEnabled;
    }

    public void refresh() {
        // On failure the next attempt comes after 60 seconds, on success after
        // configRefreshInterval. onRefresh runs in both cases and receives null on failure.
        service.fetch(this, (long) configRefreshInterval, (response) -> {
            float refreshRetry = configRefreshInterval;
            if (response == null) {
                Debug.err(TAG, "Failed to fetch remote config. Retry...");
                refreshRetry = 60f; // Check again in a minute...
            } else {
                Debug.log(TAG, "Updated config values!");
            }
            onRefresh(response);
            // One refresh loop only: a refresh started again (on resume) replaces the pending one.
            if (refreshTask != null) refreshTask.cancel();
            refreshTask = TimerUtils.schedule(() -> {
                refresh();
            }, refreshRetry);
        });
    }

    @SuppressWarnings("unchecked")
    protected <T extends ServerConfig> void onRefresh(T config) {
    }

    /**
     * Reads the value from the remote config service, not from this object's fields.
     */
    public <T> T getValue(String key, Class<T> type) {
        return service.getValue(key, type);
    }
}
