// Stand-in for the ad SDK core's ContainerRegistry (com.adsdk, not served by any registry); ad services are not rebuilt.
package com.adsdk.core.util;

import java.util.HashSet;
import java.util.Set;

/** The ad and ad container that video playback belongs to, and the containers in use. */
public final class ContainerRegistry {
    private static final ContainerRegistry instance = new ContainerRegistry();
    private static final Set<String> used = new HashSet<>();
    private String adId;

    public static ContainerRegistry getInstance() {
        return instance;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setContainerName(String name) {
        if (name != null) used.add(name);
    }

    public static void releaseContainer(String name) {
        used.remove(name);
    }
}
