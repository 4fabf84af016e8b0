// Stand-in for the Heyzap (Fyber) ads SDK's BannerAd (com.heyzap.sdk.ads, not served by any registry); ad services are not rebuilt.
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * One banner per process: display adds it to the activity at the given gravity (after start),
 * hide removes it.
 */
public final class BannerAd {
    private static HeyzapAds.BannerListener listener;
    private static BannerAdView view;

    private BannerAd() {
    }

    public static void setBannerListener(HeyzapAds.BannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void display(Activity activity, int gravity, String tag) {
        if (!HeyzapAds.hasStarted() || activity == null) {
            if (listener != null) listener.onAdError(null, new HeyzapAds.BannerError("Not started"));
            return;
        }
        hide();
        float density = activity.getResources().getDisplayMetrics().density;
        view = new BannerAdView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) (320 * density), (int) (50 * density), gravity | android.view.Gravity.CENTER_HORIZONTAL);
        activity.addContentView(view, params);
        // A loaded banner has its size at once; the activity's next layout pass places it.
        view.layout(0, 0, params.width, params.height);
        if (listener != null) listener.onAdLoaded(view);
    }

    public static void hide() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }

    public static void destroy() {
        hide();
    }

    public static BannerAdView getCurrentBannerAdView() {
        return view;
    }
}
