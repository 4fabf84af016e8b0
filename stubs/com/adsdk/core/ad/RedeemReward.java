// Stand-in for the ad SDK core's RedeemReward (com.adsdk, not served by any registry); ad services are not rebuilt.
package com.adsdk.core.ad;

import com.sdk.client.payment.balance.Balance;

/** The balances paid out to the user in one redemption. */
public class RedeemReward {
    private final Balance[] balances;

    public RedeemReward(Balance[] balances) {
        this.balances = balances;
    }

    public Balance[] getBalances() {
        return balances;
    }
}
