package com.d.c.listener;

import com.adsdk.core.ad.RedeemReward;

/**
 * A listener that receives a {@link RedeemReward} when a reward is redeemed.
 */
public interface RedeemListener {

    /**
     * Receives the redeemed reward.
     */
    void onRedeem(RedeemReward reward);

}
