// Stand-in for the ad SDK core's VideoOptionsHolder (com.adsdk, not served by any registry); ad services are not rebuilt.
package com.adsdk.core.util;

import com.sdk.video.PlayerConfig;

/** The player options of an ad's video and the container that shows the ad, if any. */
public class VideoOptionsHolder {
    private final String containerName;
    private final PlayerConfig.Options options;

    public VideoOptionsHolder(String containerName, PlayerConfig.Options options) {
        this.containerName = containerName;
        this.options = options;
    }

    public String getContainerName() {
        return containerName;
    }

    public PlayerConfig.Options getVideoOptions() {
        return options;
    }

    public boolean hasContainer() {
        return containerName != null;
    }

    public void onPlaybackFailed() {
        android.util.Log.w("adsdk", "Video playback failed");
    }
}
