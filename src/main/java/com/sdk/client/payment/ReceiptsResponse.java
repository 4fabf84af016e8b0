package com.sdk.client.payment;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ReceiptsResponse {

    /**
     * The list of receipts for collected balances.
     */
    @SerializedName("Receipts")
    private List<Receipt> receipts;

    /**
     * The messages returned by the service.
     */
    @SerializedName("Messages")
    private List<Object> messages;

    /**
     * Gets the messages returned by the service.
     *
     * @return The list of messages.
     */
    public List<Object> getMessages() {
        // Null when the response carried no "Messages" key.
        return messages;
    }

    /**
     * Gets the list of receipts for collected balances.
     *
     * @return The list of collected balance {@code Receipt}.
     */
    public List<Receipt> getReceipts() {
        // Null when the response carried no "Receipts" key.
        return receipts;
    }
}
