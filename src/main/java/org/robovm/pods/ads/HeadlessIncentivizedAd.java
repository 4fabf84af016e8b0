/*
 * No-op incentivized ad: load, setup and show do nothing, and isReady always returns false.
 */
package org.robovm.pods.ads;

final class HeadlessIncentivizedAd implements IncentivizedAdInternal {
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
