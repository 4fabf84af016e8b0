/*
 * No-op offerwall: setup, load, show and requestRewards do nothing, and isReady always returns
 * false.
 */
package org.robovm.pods.ads;

final class HeadlessOfferwall implements OfferwallInternal {

    @Override
    public void setup(AdNetwork network) {

    }

    @Override
    public void load(AdNetwork network, String tag) {

    }

    @Override
    public boolean isReady(AdNetwork network, String tag) {
        return false;
    }

    @Override
    public void show(AdNetwork network, String tag) {

    }

    @Override
    public void requestRewards(AdNetwork network, String tag) {

    }
}
