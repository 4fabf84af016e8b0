/*
 * Pairs a short code with a display name. getAll turns the flat STATES table into one ProductInfo
 * per code/name pair, in table order.
 */
package app.network;

/**
 * A code with the name shown for it. getAll lists the card billing states offered in the credit
 * card form (US states and DC).
 */
public class ProductInfo {
    /**
     * Entries alternate code then name, so the length must stay even. An odd trailing entry would
     * be dropped by the integer division in getAll.
     */
    private static final String[] STATES = {
            "AL", "Alabama", "AK", "Alaska", "AZ", "Arizona", "AR", "Arkansas", "CA", "California",
            "CO", "Colorado", "CT", "Connecticut", "DE", "Delaware", "DC", "District of Columbia",
            "FL", "Florida", "GA", "Georgia", "HI", "Hawaii", "ID", "Idaho", "IL", "Illinois",
            "IN", "Indiana", "IA", "Iowa", "KS", "Kansas", "KY", "Kentucky", "LA", "Louisiana",
            "ME", "Maine", "MD", "Maryland", "MA", "Massachusetts", "MI", "Michigan",
            "MN", "Minnesota", "MS", "Mississippi", "MO", "Missouri", "MT", "Montana",
            "NE", "Nebraska", "NV", "Nevada", "NH", "New Hampshire", "NJ", "New Jersey",
            "NM", "New Mexico", "NY", "New York", "NC", "North Carolina", "ND", "North Dakota",
            "OH", "Ohio", "OK", "Oklahoma", "OR", "Oregon", "PA", "Pennsylvania",
            "RI", "Rhode Island", "SC", "South Carolina", "SD", "South Dakota", "TN", "Tennessee",
            "TX", "Texas", "UT", "Utah", "VT", "Vermont", "VA", "Virginia", "WA", "Washington",
            "WV", "West Virginia", "WI", "Wisconsin", "WY", "Wyoming"
    };

    public final String code;
    private final String displayName;

    public ProductInfo(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Builds a fresh array on every call, so one caller changing its array does not affect
     * another's.
     */
    public static ProductInfo[] getAll() {
        // 102 entries give 51 objects: the 50 states plus DC.
        ProductInfo[] all = new ProductInfo[STATES.length / 2];
        for (int i = 0; i < all.length; i++) {
            // Pair i is read from positions 2i and 2i+1. For example, i = 2 reads "AZ" and
            // "Arizona".
            all[i] = new ProductInfo(STATES[2 * i], STATES[2 * i + 1]);
        }
        return all;
    }
}
