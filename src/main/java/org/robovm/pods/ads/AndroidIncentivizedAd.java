/*
 * Sends each incentivized ad call to the Heyzap, Pollfish or TapResearch helper class for the
 * given network. NativeX and Tapjoy match no case: setup, load and show do nothing for them, and
 * isReady returns false. Only show moves its work to the UI thread; setup, load and isReady run on
 * the caller's thread.
 */
package org.robovm.pods.ads;

import org.robovm.pods.Platform;

final class AndroidIncentivizedAd implements IncentivizedAdInternal {

    @Override
    public void setup(AdNetwork network) {
        switch (network) {
            case Heyzap:
                AndroidIncentivizedAdHeyzap.setup();
                break;
            case Pollfish:
                AndroidIncentivizedAdPollfish.setup();
                break;
            case TapResearch:
                AndroidIncentivizedAdTapResearch.setup();
                break;
        }
    }

    @Override
    public void load(AdNetwork network, String tag) {
        switch (network) {
            case Heyzap:
                AndroidIncentivizedAdHeyzap.load(tag);
                break;
            case Pollfish:
                AndroidIncentivizedAdPollfish.load(tag);
                break;
            case TapResearch:
                AndroidIncentivizedAdTapResearch.load(tag);
                break;
        }
    }

    @Override
    public boolean isReady(AdNetwork network, String tag) {
        // The false default is what NativeX and Tapjoy get, since neither has a case below.
        boolean ready = false;

        switch (network) {
            case Heyzap:
                ready = AndroidIncentivizedAdHeyzap.isReady(tag);
                break;
            case Pollfish:
                ready = AndroidIncentivizedAdPollfish.isReady(tag);
                break;
            case TapResearch:
                ready = AndroidIncentivizedAdTapResearch.isReady(tag);
                break;
        }

        return ready;
    }

    @Override
    public void show(AdNetwork network, String tag) {
        // Posted to the UI thread, so show returns before the ad is displayed. Display events
        // reach the listener later through the helper's callbacks.
        Platform.getPlatform().runOnUIThread(() -> {
            switch (network) {
                case Heyzap:
                    AndroidIncentivizedAdHeyzap.show(tag);
                    break;
                case Pollfish:
                    AndroidIncentivizedAdPollfish.show(tag);
                    break;
                case TapResearch:
                    AndroidIncentivizedAdTapResearch.show(tag);
                    break;
            }
        });
    }
}
