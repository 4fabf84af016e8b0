package com.sdk.client.payment;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Stores a collection of offer files {@code CacheFile} objects.
 */
public class OfferFiles {

    /**
     * The unique identifier of the offer.
     */
    @SerializedName("OfferId")
    private long offerId;

    /**
     * The offer collection of files.
     */
    @SerializedName("Files")
    private List<CacheFile> files;


    /**
     * Null when the JSON omits "Files".
     */
    public List<CacheFile> getFiles() {
        return files;
    }

    /**
     * Reads 0 when the JSON omits the offer id.
     */
    public long getOfferId() {
        return offerId;
    }
}
