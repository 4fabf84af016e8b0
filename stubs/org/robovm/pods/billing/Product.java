// Stand-in for the RoboPods cross-platform layer's Product (org.robovm.pods.billing, not served by any registry).
package org.robovm.pods.billing;

import java.text.NumberFormat;
import java.util.Currency;

/**
 * A product of the store's catalog. It is available once the store has answered a product request.
 */
public class Product {
    private final String identifier;
    private String title;
    private String description;
    private double price;
    private String currency;
    private ProductType type = ProductType.CONSUMABLE;
    private boolean available;

    private Product(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currency;
    }

    /** The price with its currency, in the default locale's format. */
    public String getFormattedPrice() {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        if (currency != null) {
            format.setCurrency(Currency.getInstance(currency));
        }
        return format.format(price);
    }

    public ProductType getType() {
        return type;
    }

    public boolean isAvailable() {
        return available;
    }

    @Override
    public String toString() {
        return identifier;
    }

    static Product create(String identifier) {
        return new Product(identifier);
    }

    void setTitle(String title) {
        this.title = title;
    }

    void setPrice(double price, String currency) {
        this.price = price;
        this.currency = currency;
    }

    void setType(ProductType type) {
        this.type = type;
    }

    void setAvailable(boolean available) {
        this.available = available;
    }
}
