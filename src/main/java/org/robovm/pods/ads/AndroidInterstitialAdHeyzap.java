/*
 * Connects Heyzap's static InterstitialAd API to the AdListener held by InterstitialAd. setup
 * registers one status listener that turns Heyzap's fetch success and failure, show, hide, show
 * failure and click events into listener calls, passing along Heyzap's tag string. Audio events
 * are dropped. load, isReady and show each use Heyzap's tagged overload when a tag is given and
 * the default overload when it is null, so one ad should use the same tag in all three calls.
 */
package org.robovm.pods.ads;

import android.app.Activity;

import com.heyzap.sdk.ads.HeyzapAds;

import org.robovm.pods.android.AndroidConfig;

final class AndroidInterstitialAdHeyzap {
    public static void setup() {
        com.heyzap.sdk.ads.InterstitialAd.setOnStatusListener(new HeyzapAds.OnStatusListener() {
            @Override
            public void onShow(String s) {
                // The listener is looked up on every event and may be null when none is
                // registered, in which case the event is dropped.
                if (listener() != null) {
                    listener().onShow(AdNetwork.Heyzap, s);
                }
            }

            @Override
            public void onHide(String s) {
                if (listener() != null) {
                    listener().onHide(AdNetwork.Heyzap, s);
                }
            }

            @Override
            public void onFailedToShow(String s) {
                if (listener() != null) {
                    listener().onShowError(AdNetwork.Heyzap, s);
                }
            }

            @Override
            public void onAvailable(String s) {
                if (listener() != null) {
                    listener().onLoad(AdNetwork.Heyzap, s);
                }
            }

            @Override
            public void onFailedToFetch(String s) {
                if (listener() != null) {
                    listener().onLoadError(AdNetwork.Heyzap, s);
                }
            }

            @Override
            public void onAudioStarted() {
                // ignore
            }

            @Override
            public void onAudioFinished() {
                // ignore
            }
            
            @Override
            public void onClick(String s) {
                if (listener() != null) {
                    listener().onClick(AdNetwork.Heyzap, s);
                }
            }            
        });
    }

    public static void load(String tag) {
        if (tag != null) {
            com.heyzap.sdk.ads.InterstitialAd.fetch(tag);
        } else {
            com.heyzap.sdk.ads.InterstitialAd.fetch();
        }
    }

    public static boolean isReady(String tag) {
        return tag != null ? com.heyzap.sdk.ads.InterstitialAd.isAvailable(tag)
                : com.heyzap.sdk.ads.InterstitialAd.isAvailable();
    }

    public static void show(String tag) {
        if (tag != null) {
            // Display needs the Activity registered in AndroidConfig for InterstitialAd;
            // activity() fetches it at call time.
            com.heyzap.sdk.ads.InterstitialAd.display(activity(), tag);
        } else {
            com.heyzap.sdk.ads.InterstitialAd.display(activity());
        }
    }

    private static AdListener listener() {
        return InterstitialAd.getListener();
    }

    private static Activity activity() {
        return AndroidConfig.getActivity(InterstitialAd.class);
    }
}
