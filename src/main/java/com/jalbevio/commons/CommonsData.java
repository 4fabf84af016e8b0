package com.jalbevio.commons;

import com.jalbevio.commons.storage.SecurePreferences;
import com.jalbevio.commons.storage.StorageManager;

/**
 * Data of this install, kept in storage apart from any account: when the game was first started
 * and whether the device has completed its registration.
 */
public class CommonsData {

    private static final String INSTALL_TIME_KEY = "gameInstallTime";
    private static final String REGISTERED_KEY = "deviceRegistered";

    /**
     * Must stay static and non-final so the launcher's resetSingletons can clear it.
     */
    private static CommonsData instance;

    private CommonsData() {
    }

    public static CommonsData getInstance() {
        if (instance == null) {
            instance = new CommonsData();
        }
        return instance;
    }

    /**
     * Records the time of the first start, once.
     */
    public static void install() {
        SecurePreferences preferences = StorageManager.getInstance().getPreferences();
        if (!preferences.contains(INSTALL_TIME_KEY, false)) {
            // Written and flushed only when missing, so later starts keep the first start's time.
            preferences.putLong(INSTALL_TIME_KEY, System.currentTimeMillis(), false);
            preferences.flush();
        }
    }

    public long getGameInstallTime() {
        // 0 until install() has run.
        return StorageManager.getInstance().getPreferences().getLong(INSTALL_TIME_KEY, 0L, false);
    }

    public boolean isRegistered() {
        return StorageManager.getInstance().getPreferences().getBoolean(REGISTERED_KEY, false, false);
    }

    public void setRegistered() {
        SecurePreferences preferences = StorageManager.getInstance().getPreferences();
        // Nothing here clears the flag; once set it stays true.
        preferences.putBoolean(REGISTERED_KEY, true, false);
        preferences.flush();
    }

}
