/*
 * Keeps per-AdType impression and click counts in a persisted singleton built on Storage.
 * getInstance loads the saved object through StorageManager. On any failure it starts with empty
 * counts and stores them at once. Both paths give every AdType an AdInfo before use.
 */
package com.jalbevio.commons.ads;

import com.jalbevio.commons.storage.Storage;
import com.jalbevio.commons.storage.StorageManager;

import java.util.HashMap;
import java.util.Map;

public class AdTracker extends Storage<AdTracker> {

    private static AdTracker instance;

    public static AdTracker getInstance() {
        if (instance == null) {
            try {
                instance = StorageManager.getInstance().get(AdTracker.class);
                // Fills in any AdType missing from the loaded counts with a new zeroed AdInfo
                // object.
                instance.initialize();
            } catch (Throwable t) {
                instance = new AdTracker();
                instance.initialize();
                instance.storeNow();
            }
        }
        return instance;
    }

    private Map<AdType, AdInfo> adInfo = new HashMap<>();

    private AdTracker() {
        // Singleton
    }

    private void initialize() {
        for (AdType type : AdType.values()) {
            if (!adInfo.containsKey(type)) {
                adInfo.put(type, new AdInfo());
            }
        }
    }

    public AdInfo getAdInfo(AdType adType) { return adInfo.get(adType); }
    /**
     * Both trackers change the shared AdInfo and then call store(); getAdInfo finds an entry for
     * every type because initialize filled them.
     */
    public void trackImpression(AdType adType) { getAdInfo(adType).impressions++; store(); }
    public void trackClick(AdType adType) { getAdInfo(adType).clicks++; store(); }

}
