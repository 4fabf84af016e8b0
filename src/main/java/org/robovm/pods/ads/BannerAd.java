/*
 * Wraps one platform banner for a single network and forwards calls to it. load, show and hide go
 * ahead only once AdNetworkSetup reports the network as set up; otherwise they only log. show and
 * hide run on the UI thread.
 */
package org.robovm.pods.ads;

import org.robovm.pods.Log;
import org.robovm.pods.Platform;

public final class BannerAd {
    private AdNetwork network;
    private BannerAdInternal banner;

    public BannerAd(AdNetwork network) {
        this(network, null);
    }

    public BannerAd(AdNetwork network, String tag) {
        this.network = network;
        // The platform picks the implementation by the network's enum name and is given this
        // wrapper as an argument.
        banner = Platform.getPlatform().getInstance(network.name(), BannerAdInternal.class, this);
        banner.setTag(tag);
    }

    public void setListener(AdListener listener) {
        banner.setListener(listener);
    }

    public void setPosition(BannerPosition position) {
        banner.setPosition(position);
    }

    public void load() {
        if (AdNetworkSetup.isSetup(network)) {
            // Passes a null tag, because the constructor already gave the tag through setTag.
            banner.load(network, null);
        } else {
            Log.err("Need to setup ad network before loading: " + network);
        }
    }

    /**
     * Not gated on setup, unlike load, show and hide.
     */
    public boolean isReady() {
        return banner.isReady(network, null);
    }

    public void show() {
        if (AdNetworkSetup.isSetup(network)) {
            // Posted to the UI thread, so it may run after this method returns.
            Platform.getPlatform().runOnUIThread(banner::show);
        } else {
            Log.err("Need to setup ad network before showing: " + network);
        }
    }

    public void show(BannerTransitionType transitionType) {
        if (AdNetworkSetup.isSetup(network)) {
            Platform.getPlatform().runOnUIThread(() -> banner.show(transitionType));
        } else {
            Log.err("Need to setup ad network before showing: " + network);
        }
    }

    public void hide() {
        if (AdNetworkSetup.isSetup(network)) {
            Platform.getPlatform().runOnUIThread(banner::hide);
        } else {
            Log.err("Need to setup ad network before hiding: " + network);
        }
    }

    public void hide(BannerTransitionType transitionType) {
        if (AdNetworkSetup.isSetup(network)) {
            Platform.getPlatform().runOnUIThread(() -> banner.hide(transitionType));
        } else {
            Log.err("Need to setup ad network before hiding: " + network);
        }
    }

    public double getWidth() {
        return banner.getWidth();
    }

    public double getHeight() {
        return banner.getHeight();
    }
}
