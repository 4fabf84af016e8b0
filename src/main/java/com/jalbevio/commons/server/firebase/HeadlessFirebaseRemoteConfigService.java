/*
 * Implements the remote config service with no remote source: defaults are ignored, fetch returns
 * the given config unchanged, and value lookups return null.
 */
package com.jalbevio.commons.server.firebase;

import com.jalbevio.commons.ServerConfig;

import org.robovm.pods.Callback1;

class HeadlessFirebaseRemoteConfigService implements FirebaseRemoteConfigService {
    @Override
    public <T extends ServerConfig> void setDefaults(Class<T> serverConfigClass) {

    }

    @Override
    public <T extends ServerConfig> void fetch(T defaultConfig, long cacheExpiration, Callback1<T> responseListener) {
        responseListener.invoke(defaultConfig);
    }

    @Override
    public <T> T getValue(String key, Class<T> type) {
        return null;
    }
}
