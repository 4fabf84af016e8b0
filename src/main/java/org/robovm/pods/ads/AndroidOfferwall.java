/*
 * Sends offerwall calls to the Tapjoy, Heyzap or NativeX adapter, chosen by network. For any other
 * network every method does nothing and isReady returns false. Only show is posted to the UI
 * thread through Platform, so the caller gets control back before the adapter runs and cannot
 * learn from show whether anything was displayed. setup, load, isReady and requestRewards run on
 * the calling thread.
 */
package org.robovm.pods.ads;

import org.robovm.pods.Platform;

final class AndroidOfferwall implements OfferwallInternal {

    @Override
    public void setup(final AdNetwork network) {
        switch (network) {
            case Tapjoy:
                AndroidOfferwallTapjoy.setup();
                break;
            case Heyzap:
                AndroidOfferwallHeyzap.setup();
                break;
            case NativeX:
                AndroidOfferwallNativeX.setup();
                break;
        }
    }

    @Override
    public void load(AdNetwork network, String tag) {
        switch (network) {
            case Tapjoy:
                AndroidOfferwallTapjoy.load(tag);
                break;
            case Heyzap:
                AndroidOfferwallHeyzap.load(tag);
                break;
            case NativeX:
                AndroidOfferwallNativeX.load(tag);
                break;
        }
    }

    @Override
    public boolean isReady(AdNetwork network, String tag) {
        switch (network) {
            case Tapjoy:
                return AndroidOfferwallTapjoy.isReady(tag);
            case Heyzap:
                return AndroidOfferwallHeyzap.isReady(tag);
            case NativeX:
                return AndroidOfferwallNativeX.isReady(tag);
        }
        return false;
    }

    @Override
    public void show(final AdNetwork network, final String tag) {
        // network and tag are final so the Runnable can capture them, and the switch is evaluated
        // only when the UI thread runs it.
        Platform.getPlatform().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                switch (network) {
                    case Tapjoy:
                        AndroidOfferwallTapjoy.show(tag);
                        break;
                    case Heyzap:
                        AndroidOfferwallHeyzap.show(tag);
                        break;
                    case NativeX:
                        AndroidOfferwallNativeX.show(tag);
                        break;
                }
            }
        });
    }

    /**
     * What a reward request does depends on the adapter: Heyzap asks for a virtual-currency
     * update, while NativeX only checks that a reward listener is set.
     */
    @Override
    public void requestRewards(AdNetwork network, String tag) {
        switch (network) {
            case Tapjoy:
                AndroidOfferwallTapjoy.requestRewards(tag);
                break;
            case Heyzap:
                AndroidOfferwallHeyzap.requestRewards(tag);
                break;
            case NativeX:
                AndroidOfferwallNativeX.requestRewards(tag);
                break;
        }
    }
}
