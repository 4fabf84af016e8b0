package com.sdk.client.payment;

import com.google.gson.annotations.SerializedName;

/**
 * Links a receipt identifier to the payout it acknowledges.
 */
public class Receipt {

    /**
     * The unique identifier of the payout.
     */
    @SerializedName("PayoutId")
    private String payoutId;

    /**
     * The unique identifier of the receipt.
     */
    @SerializedName("ReceiptId")
    private String receiptId;

    /**
     * Gets the unique identifier of the payout which this receipt acknowledges.
     *
     * @return The {@code String} representation of the {@code payoutId}.
     */
    public String getPayoutId() {
        return payoutId;
    }

    public String getReceiptId() {
        return receiptId;
    }
}
