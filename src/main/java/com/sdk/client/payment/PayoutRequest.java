package com.sdk.client.payment;

import com.google.gson.annotations.SerializedName;
import java.util.Arrays;
import java.util.List;

/**
 * Represents a request to collect balances.
 */
public class PayoutRequest {

    /**
     * The tracking session identifying the client application.
     */
    @SerializedName("Session")
    private Session session;

    /**
     * The list of payout identifiers to collect.
     */
    @SerializedName("PayoutIds")
    private List<String> payoutIds;

    /**
     * Sets the tracking {@code Session} used to identify the application session.
     *
     * @param session The tracking {@code Session}.
     */
    public void setSession(final Session session) {
        this.session = session;
    }

    /**
     * Sets the payout identifiers to collect.
     * <p/>
     * A null or empty argument leaves the current identifiers unchanged.
     *
     * @param balanceIds The list of payout identifiers.
     */
    public void setPayoutIds(final String... balanceIds) {
        // Null or empty input keeps the previous identifiers, so they cannot be cleared this way.
        if (balanceIds != null && balanceIds.length > 0) {
            // Arrays.asList gives a fixed-size list backed by the passed array, so later changes
            // to that array show up in the request.
            payoutIds = Arrays.asList(balanceIds);
        }
    }
}
