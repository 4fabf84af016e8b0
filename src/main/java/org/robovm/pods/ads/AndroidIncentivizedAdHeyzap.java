/*
 * Connects Heyzap's static incentivized ad API to the listeners held by IncentivizedAd. setup
 * installs a status listener and a result listener, whose Heyzap events become AdListener and
 * IncentivizedAdResultListener calls, each tagged with the Heyzap tag. load, isReady and show use
 * Heyzap's tagged calls for a non-null tag and the untagged ones for null. setup must run before
 * load for fetch results to reach the listeners. Both listeners are looked up per event, so a
 * replaced listener takes effect at once.
 */
package org.robovm.pods.ads;

import android.app.Activity;

import com.heyzap.sdk.ads.HeyzapAds;

import org.robovm.pods.android.AndroidConfig;

final class AndroidIncentivizedAdHeyzap {

    public static void setup() {
        // Set up the events listener
        com.heyzap.sdk.ads.IncentivizedAd.setOnStatusListener(new HeyzapAds.OnStatusListener() {
            @Override
            public void onAudioStarted() {
                // We could pause our game state or pause the music or video we're playing here
                // We'll be receiving onAudioFinished when this has completed
            }

            @Override
            public void onAudioFinished() {
                // Your audio has finished: it's a good place to resume your game state or video
            }

            // s is the Heyzap tag and is passed on as the ad tag.
            @Override
            public void onShow(String s) {
                if(listener() != null) listener().onShow(AdNetwork.Heyzap, s);
            }

            @Override
            public void onHide(String s) {
                if(listener() != null) listener().onHide(AdNetwork.Heyzap, s);
            }

            @Override
            public void onFailedToShow(String s) {
                if(listener() != null) listener().onShowError(AdNetwork.Heyzap, s);
            }

            // A failed fetch becomes onLoadError, and onAvailable below becomes onLoad, so load
            // results arrive only through these callbacks.
            @Override
            public void onFailedToFetch(String s) {
                if(listener() != null) listener().onLoadError(AdNetwork.Heyzap, s);
            }

            @Override
            public void onClick(String s) {
                if(listener() != null) listener().onClick(AdNetwork.Heyzap, s);
            }

            @Override
            public void onAvailable(String s) {
                if(listener() != null) listener().onLoad(AdNetwork.Heyzap, s);
            }
        });

        com.heyzap.sdk.ads.IncentivizedAd.setOnIncentiveResultListener(new HeyzapAds.OnIncentiveResultListener() {
            @Override
            public void onComplete(String s) {
                // The callback carries only the tag, so 0 is passed as the last argument, with
                // true for a completed ad.
                if(incentiveListener() != null) incentiveListener().onFinished(AdNetwork.Heyzap, s, true, 0);
            }

            @Override
            public void onIncomplete(String s) {
                // An unfinished ad is reported with false and the same 0.
                if(incentiveListener() != null) incentiveListener().onFinished(AdNetwork.Heyzap, s, false, 0);
            }
        });
    }

    public static void load(String tag) {
        // A null tag uses Heyzap's untagged fetch, so load(null) pairs with isReady(null) and
        // show(null).
        if (tag != null) {
            com.heyzap.sdk.ads.IncentivizedAd.fetch(tag);
        } else {
            com.heyzap.sdk.ads.IncentivizedAd.fetch();
        }
    }

    public static boolean isReady(String tag) {
        // Uses the same null test as load, so isReady(null) checks the ad fetched by load(null).
        return tag != null ? com.heyzap.sdk.ads.IncentivizedAd.isAvailable(tag) : com.heyzap.sdk.ads.IncentivizedAd.isAvailable();
    }

    public static void show(String tag) {
        if (tag != null) {
            // Uses the activity that AndroidConfig holds for IncentivizedAd.
            // AndroidIncentivizedAd.show calls this on the UI thread.
            com.heyzap.sdk.ads.IncentivizedAd.display(activity(), tag);
        } else {
            com.heyzap.sdk.ads.IncentivizedAd.display(activity());
        }
    }

    private static AdListener listener() {
        return IncentivizedAd.getListener();
    }

    private static IncentivizedAdResultListener incentiveListener() {
        return IncentivizedAd.getIncentivizedResultListener();
    }

    private static Activity activity() {
        return AndroidConfig.getActivity(IncentivizedAd.class);
    }
}
