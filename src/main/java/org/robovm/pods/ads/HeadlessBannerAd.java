/*
 * No-op banner implementation. Every setter, load, show and hide does nothing; isReady always
 * returns false and both sizes return 0. Callers therefore get a banner that never becomes ready
 * and takes up no space.
 */
package org.robovm.pods.ads;

final class HeadlessBannerAd implements BannerAdInternal {
    @Override
    public void setup(AdNetwork network) {

    }

    @Override
    public void setTag(String tag) {

    }

    @Override
    public void setListener(AdListener listener) {

    }

    @Override
    public void setPosition(BannerPosition position) {

    }

    @Override
    public void show() {

    }

    @Override
    public void show(BannerTransitionType transitionType) {

    }

    @Override
    public void hide() {

    }

    @Override
    public void hide(BannerTransitionType transitionType) {

    }

    @Override
    public double getWidth() {
        return 0;
    }

    @Override
    public double getHeight() {
        return 0;
    }

    @Override
    public void load(AdNetwork network, String tag) {

    }

    @Override
    public boolean isReady(AdNetwork network, String tag) {
        return false;
    }
}
