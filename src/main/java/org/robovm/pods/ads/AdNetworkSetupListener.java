package org.robovm.pods.ads;

/**
 * Listener for key check.
 */
public interface AdNetworkSetupListener {

    /**
     * Called when the key is checked and works.
     */
    void onSuccess(AdNetwork network);

    /**
     * Called when the key is checked and doesn't work.
     */
    void onFail(AdNetwork network);
}
