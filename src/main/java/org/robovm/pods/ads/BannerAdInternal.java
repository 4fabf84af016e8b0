/*
 * Banner operations a platform implementation adds to AdInternal's load, readiness and setup
 * calls.
 */
package org.robovm.pods.ads;

interface BannerAdInternal extends AdInternal {
    void setTag(String tag);

    void setListener(AdListener listener);

    void setPosition(BannerPosition position);

    void show();

    void show(BannerTransitionType transitionType);

    void hide();

    void hide(BannerTransitionType transitionType);

    double getWidth();

    double getHeight();
}
