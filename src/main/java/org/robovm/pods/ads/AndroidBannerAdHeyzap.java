/*
 * Drives Heyzap's static banner API as a BannerAdInternal for one BannerAd. The shown flag makes
 * show and hide act only on a real change, so each change fires onShow or onHide once. shouldShow
 * keeps the last requested state, which the loaded callback applies again on the UI thread.
 * Position and tag are read when the banner is displayed. Size is read from the current Heyzap
 * banner view.
 */
package org.robovm.pods.ads;

import android.app.Activity;
import android.view.View;

import com.heyzap.sdk.ads.BannerAdView;
import com.heyzap.sdk.ads.HeyzapAds;

import org.robovm.pods.Platform;
import org.robovm.pods.android.ActivityConfigurable;
import org.robovm.pods.android.AndroidConfig;

final class AndroidBannerAdHeyzap implements BannerAdInternal, ActivityConfigurable {

    /**
     * Passed as the position argument of Heyzap's display: the first for Top, the second for any
     * other position.
     */
    private static final int POSITION_TOP = 48;
    private static final int POSITION_BOTTOM = 80;

    /**
     * True while display has been called with no hide since. It guards show and hide so that
     * listeners fire once per change.
     */
    private boolean shown;
    private BannerPosition position = BannerPosition.Bottom;
    private Activity activity;
    AdListener listener;
    String tag;
    private boolean available;
    /**
     * Last visibility asked for through show or hide, applied again when a banner finishes
     * loading.
     */
    boolean shouldShow = true;

    /**
     * Setup runs here, so the Heyzap listener is in place from construction. Setting available
     * makes isReady true from then on.
     */
    AndroidBannerAdHeyzap(BannerAd ad) {
        activity = AndroidConfig.getActivity(ad);
        setup(AdNetwork.Heyzap);
        available = true;
    }

    @Override
    public void setup(AdNetwork network) {
        // Any existing Heyzap banner is destroyed before this instance's listener is set.
        com.heyzap.sdk.ads.BannerAd.destroy();

        com.heyzap.sdk.ads.BannerAd.setBannerListener(new HeyzapAds.BannerListener() {
            @Override
            public void onAdLoaded(BannerAdView bannerAdView) {
                // show / hide on the main / UI thread
                Platform.getPlatform().runOnUIThread(() -> {
                    // This replay changes nothing when the state already matches. For example,
                    // show sets shown to true, so the show called here on load finds shown true
                    // and fires no second onShow.
                    if (shouldShow) {
                        show();
                    } else {
                        hide();
                    }
                });
                // onLoad is sent at once, before the posted show or hide runs on the UI thread.
                if(listener != null){
                    listener.onLoad(AdNetwork.Heyzap, tag);
                }
            }

            @Override
            public void onAdError(BannerAdView bannerAdView, HeyzapAds.BannerError e) {
                // Heyzap's message and code go only to stderr; the listener receives just the tag.
                if (e != null) {
                    System.err.println(e.getErrorMessage() + " " + e.getErrorCode());
                }
                if(listener != null){
                    listener.onLoadError(AdNetwork.Heyzap, tag);
                }
            }

            @Override
            public void onAdClicked(BannerAdView bannerAdView) {
                if(listener != null){
                    listener.onClick(AdNetwork.Heyzap, tag);
                }
            }
        });
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Read only in showInternal, so a new position applies at the next display after a hide.
     */
    @Override
    public void setPosition(BannerPosition position) {
        this.position = position;
    }

    /**
     * Nothing is fetched here; load results arrive through the banner listener installed in setup.
     */
    @Override
    public void load(AdNetwork network, String tag) {

    }

    @Override
    public boolean isReady(AdNetwork network, String tag) {
        // Returns available, which the constructor sets to true, not whether a banner has loaded.
        return available;
    }

    @Override
    public void show() {
        show(BannerTransitionType.NONE);
    }

    /**
     * transitionType is ignored; the banner appears without a transition.
     */
    @Override
    public void show(BannerTransitionType transitionType) {
        shouldShow = true;
        if (!shown) {
            shown = true;
            showInternal();
            if (listener != null) {
                listener.onShow(AdNetwork.Heyzap, tag);
            }
        }
    }

    private void showInternal() {
        // The tag, which may be null, is passed to Heyzap unchanged.
        com.heyzap.sdk.ads.BannerAd.display(activity, (position == BannerPosition.Top) ? POSITION_TOP : POSITION_BOTTOM,
                tag);
    }

    @Override
    public void hide() {
        hide(BannerTransitionType.NONE);
    }

    @Override
    public void hide(BannerTransitionType transitionType) {
        // Cleared even when nothing is shown, so a banner that finishes loading later is hidden.
        shouldShow = false;
        if (shown) {
            shown = false;
            hideInternal();
            if (listener != null) {
                listener.onHide(AdNetwork.Heyzap, tag);
            }
        }
    }

    private void hideInternal() {
        com.heyzap.sdk.ads.BannerAd.hide();
    }

    private View getBannerAdView() {
        return com.heyzap.sdk.ads.BannerAd.getCurrentBannerAdView();
    }

    @Override
    public double getWidth() {
        View view = getBannerAdView();
        // 0 when Heyzap has no current banner view; otherwise the view's width in pixels.
        return (view != null) ? view.getWidth() : 0;
    }

    @Override
    public double getHeight() {
        View view = getBannerAdView();
        return (view != null) ? view.getHeight() : 0;
    }

}
