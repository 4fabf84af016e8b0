// Part of the stand-in for the Heyzap (Fyber) ads SDK (com.heyzap.sdk.ads, not served by any registry):
// what interstitials, rewarded videos and the offerwall share.
package com.heyzap.sdk.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Fetched tags are available once the network has started; showing one uses it up, and the shown
 * ad reports to the status listener until it is closed.
 */
final class FullscreenAds {
    static final String DEFAULT_TAG = "default";

    private final Set<String> available = new HashSet<>();
    HeyzapAds.OnStatusListener listener;

    void fetch(String tag) {
        if (HeyzapAds.hasStarted()) {
            available.add(tag);
            if (listener != null) listener.onAvailable(tag);
        } else if (listener != null) {
            listener.onFailedToFetch(tag);
        }
    }

    boolean isAvailable(String tag) {
        return available.contains(tag);
    }

    /** Shows the ad: runs between onShow and onHide, or reports onFailedToShow. */
    void display(String tag, Runnable whileShown) {
        if (!available.remove(tag)) {
            if (listener != null) listener.onFailedToShow(tag);
            return;
        }
        if (listener != null) listener.onShow(tag);
        whileShown.run();
        if (listener != null) listener.onHide(tag);
    }
}
