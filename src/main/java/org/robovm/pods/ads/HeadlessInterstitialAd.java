/*
 * No-op interstitial: load, setup and show do nothing, and isReady always returns false.
 */
package org.robovm.pods.ads;

final class HeadlessInterstitialAd implements InterstitialAdInternal {
    @Override
    public void setup(AdNetwork network) {

    }

    @Override
    public void show(AdNetwork network, String tag) {

    }

    @Override
    public void load(AdNetwork network, String tag) {

    }

    @Override
    public boolean isReady(AdNetwork network, String tag) {
        return false;
    }
}
