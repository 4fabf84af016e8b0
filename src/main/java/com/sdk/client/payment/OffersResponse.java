package com.sdk.client.payment;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The result of an offer request containing the list of offers returned by the service endpoint.
 */
public class OffersResponse {

    /**
     * The offer identifiers returned by the service endpoint.
     */
    @SerializedName("OfferIds")
    private List<String> offerIds;

    /**
     * The content view timeout.
     */
    @SerializedName("ViewTimeout")
    private long viewTimeout;

    /**
     * Raw content string, stored exactly as the service sent it.
     */
    @SerializedName("Content")
    private String content;

    /**
     * Gets the list of offer identifiers.
     *
     * @return The {@code List<String>} of identifiers.
     */
    public List<String> getOfferIds() {
        return offerIds;
    }

    /**
     * Gets the view timeout.
     *
     * @return A {@code long} representing the content view timeout.
     */
    public long getViewTimeout() {
        // Reads 0 when the JSON omits the timeout, because the field is a primitive long.
        return viewTimeout;
    }

    public String getContent() {
        return content;
    }
}
