/*
 * Receives whether an incentivized ad completed and its amount.
 */
package org.robovm.pods.ads;

public interface IncentivizedAdResultListener {
    void onFinished(AdNetwork network, String tag, boolean completed, double amount);
}
