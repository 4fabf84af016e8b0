/*
 * Sends interstitial calls to the network-specific adapter, and only Heyzap is handled. For any
 * other network every method does nothing and isReady returns false. Only show is posted to the UI
 * thread through Platform, so it returns before the ad is displayed. setup, load and isReady run
 * on the caller's thread.
 */
package org.robovm.pods.ads;

import org.robovm.pods.Platform;

final class AndroidInterstitialAd implements InterstitialAdInternal {

    @Override
    public void setup(final AdNetwork network) {
        switch (network) {
            case Heyzap:
                AndroidInterstitialAdHeyzap.setup();
                break;
        }
    }

    @Override
    public void load(AdNetwork network, String tag) {
        switch (network) {
            case Heyzap:
                AndroidInterstitialAdHeyzap.load(tag);
                break;
        }
    }

    @Override
    public boolean isReady(AdNetwork network, String tag) {
        switch (network) {
            case Heyzap:
                return AndroidInterstitialAdHeyzap.isReady(tag);
        }
        return false;
    }

    @Override
    public void show(final AdNetwork network, final String tag) {
        Platform.getPlatform().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The switch runs later on the UI thread, so it uses the captured final network
                // and tag values.
                switch (network) {
                    case Heyzap:
                        AndroidInterstitialAdHeyzap.show(tag);
                        break;
                }
            }
        });
    }
}
