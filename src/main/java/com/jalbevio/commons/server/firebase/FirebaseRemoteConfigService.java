package com.jalbevio.commons.server.firebase;

import com.jalbevio.commons.ServerConfig;

import org.robovm.pods.Callback1;

/**
 * Remote config backend, created per platform through the pods Platform.
 */
public interface FirebaseRemoteConfigService {

    <T extends ServerConfig> void setDefaults(Class<T> serverConfigClass);

    /**
     * Hands the given config, updated with the fetched values, to the listener; null if the fetch
     * failed.
     */
    <T extends ServerConfig> void fetch(T defaultConfig, long cacheExpiration, Callback1<T> responseListener);

    <T> T getValue(String key, Class<T> type);
}
