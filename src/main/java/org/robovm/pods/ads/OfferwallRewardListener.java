/*
 * Receives an offerwall reward amount for a network and tag.
 */
package org.robovm.pods.ads;

public interface OfferwallRewardListener {
    void onRewardReceived(AdNetwork network, String tag, double amount);
}
