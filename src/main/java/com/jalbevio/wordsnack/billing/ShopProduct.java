package com.jalbevio.wordsnack.billing;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.util.Objects;

/**
 * The products available in the app and their identifiers.
 * 
 */
public enum ShopProduct {
    /** Identifier for 1 credits product */
    Credits1(".credits1"),
    /** Identifier for 3 credits product */
    Credits3(".credits3"),
    /** Identifier for 5 credits product */
    Credits5(".credits5"),
    /** Identifier for 10 credits product */
    Credits10(".credits10"),
    /** Identifier for 20 credits product */
    Credits20(".credits20"),
    /** Identifier for 50 credits product */
    Credits50(".credits50"),
    /** Identifier for removal of ads */
    NoAds(".noads");

    /** The product identifier suffix */
    private final String id;
    /** The credits awarded by this purchase */
    private int credits;

    /**
     * @param id The product identifier suffix, appended to the package name
     */
    private ShopProduct(final String id) {
        this.id = id;
    }

    /**
     * @return This product SKU.
     */
    public String getIdentifier() {
        // The full SKU is built on each call, e.g. package name plus ".credits5".
        return CommonsConfig.getInstance().getPackageName() + id;
    }

    /**
     * @return The reward credits for this product.
     */
    public int getCredits() {
        return credits;
    }

    /**
     * @param credits The new reward credits for this product
     */
    protected void setCredits(final int credits) {
        // Set from the reward attribute in shop.xml while the catalog is read; 0 until then.
        this.credits = credits;
    }

    /**
     * Get the {@link ShopProduct} from its id.
     * 
     * @param id The id
     * @return The shop product, or null if none was found using the specified id
     */
    public static ShopProduct fromId(final String id) {
        // A null id throws instead of returning null, so callers must pass a real identifier.
        Objects.requireNonNull(id, "id");
        for (ShopProduct product : ShopProduct.values()) {
            // Linear scan over all seven constants; comparison ignores case and uses the full SKU,
            // not the bare suffix.
            if (id.equalsIgnoreCase(product.getIdentifier())) {
                return product;
            }
        }
        return null;
    }

}
