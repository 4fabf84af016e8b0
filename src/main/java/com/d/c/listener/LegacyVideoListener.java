package com.d.c.listener;

import com.adsdk.core.ad.VideoAd;

/**
 * Deprecated listener that receives a video ad.
 */
@Deprecated
public interface LegacyVideoListener extends LegacyListener {

    /**
     * Receives the loaded video ad.
     */
    public void onVideoLoaded(VideoAd ad);

}
