// Stand-in for the RoboPods cross-platform layer's ProductCatalog (org.robovm.pods.billing, not served by any registry).
package org.robovm.pods.billing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The products a Store sells, by identifier.
 */
public final class ProductCatalog {
    private final Map<String, Product> products;

    private ProductCatalog(Map<String, Product> products) {
        this.products = products;
    }

    /** The product with the identifier, or null. */
    public Product getProduct(String identifier) {
        return products.get(identifier);
    }

    List<Product> getProducts() {
        return Collections.unmodifiableList(new ArrayList<>(products.values()));
    }

    /**
     * Builds a catalog: newProduct starts a product, the setters describe the product last started.
     */
    public static final class Builder {
        private final Map<String, Product> products = new LinkedHashMap<>();
        private Product current;

        public Builder newProduct(String identifier) {
            current = Product.create(identifier);
            products.put(identifier, current);
            return this;
        }

        public Builder setTitle(String title) {
            current.setTitle(title);
            return this;
        }

        public Builder setPrice(double price, String currency) {
            current.setPrice(price, currency);
            return this;
        }

        public Builder setType(ProductType type) {
            current.setType(type);
            return this;
        }

        public ProductCatalog build() {
            return new ProductCatalog(new LinkedHashMap<>(products));
        }
    }
}
