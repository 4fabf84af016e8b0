package com.sdk.client.payment.balance;

import com.google.gson.annotations.SerializedName;

/**
 * An unredeemed payout of currency to the user, as the service lists it in a balance response.
 */
public class Balance {

    /**
     * The identifier to collect the payout with.
     */
    @SerializedName("PayoutId")
    private String payoutId;

    /**
     * The currency of the payout.
     */
    @SerializedName("CurrencyId")
    private String currencyId;

    /**
     * The amount of currency paid out.
     */
    @SerializedName("Amount")
    private double amount;

    /**
     * Sent back in the payout request and matched against receipt payout ids to decide which
     * balances are paid.
     */
    public String getPayoutId() {
        return payoutId;
    }

    public double getAmount() {
        return amount;
    }
}
