package com.sdk.client.payment;

import com.google.gson.annotations.SerializedName;
import com.sdk.client.payment.balance.Balance;
import java.util.List;

/**
 * The result of a balance request containing the list of balance collection.
 */
public class BalanceResponse {

    /**
     * The list of balances returned by the service.
     */
    @SerializedName("Balances")
    private List<Balance> balances = null;

    /**
     * The list of rule violations, if any.
     */
    @SerializedName("Violations")
    private List<Object> violations = null;

    /**
     * The messages returned by the service.
     */
    @SerializedName("Messages")
    private List<Object> messages = null;

    /**
     * The log data returned by the service.
     */
    @SerializedName("Log")
    private List<Object> log = null;

    /**
     * Null when the service sent no "Balances" key, so callers must check before iterating.
     */
    public List<Balance> getBalances() {
        return balances;
    }
}
