package com.d.c.listener;

import com.sdk.client.payment.CacheConfig;

/**
 * Receives a loaded cache configuration.
 */
public interface AdLoadListener {

    /**
     * Receives the loaded cache configuration.
     */
    public void onAdLoaded(CacheConfig config);

}
