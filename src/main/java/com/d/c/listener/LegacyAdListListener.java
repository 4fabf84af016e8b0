package com.d.c.listener;

import java.util.List;

import com.adsdk.core.cache.ads.AdItem;

/**
 * Deprecated listener that receives a list of ads.
 */
@Deprecated
public interface LegacyAdListListener extends LegacyListener {

    /**
     * Receives the list of loaded ads.
     */
    public void onAdsLoaded(List<AdItem> ads);

}
