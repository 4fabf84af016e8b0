package com.sdk.client.payment;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Used to configure the parameters for the cache.
 */
public class CacheConfig {

    /**
     * The maximum size that the cache may grow to.
     */
    @SerializedName("CacheSizeMax")
    private int cacheSizeMax;

    /**
     * The minimum free space to leave on the device.
     */
    @SerializedName("FreeSpaceMin")
    private Integer freeSpaceMin;

    /**
     * The offers whose files are to be cached.
     */
    @SerializedName("Offers")
    private List<OfferFiles> offers = null;


    /**
     * Defaults to 0 when absent from the JSON, because the field is a primitive int.
     */
    public int getCacheSizeMax() {
        return cacheSizeMax;
    }

    /**
     * Null when absent, since the field is a boxed Integer.
     */
    public Integer getFreeSpaceMin() {
        return freeSpaceMin;
    }

    public List<OfferFiles> getOffers() {
        return offers;
    }
}
