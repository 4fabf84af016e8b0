// Stand-in for the RoboPods cross-platform layer's Transaction (org.robovm.pods.billing, not served by any registry).
package org.robovm.pods.billing;

import java.util.Date;

/**
 * A purchase of a product, with the store's receipt.
 */
public class Transaction {
    private Product product;
    private Date date;
    private String identifier;
    private String receipt;
    private String signature;
    private String token;

    Transaction() {
    }

    Transaction(Product product, String identifier, Date date, String receipt) {
        this.product = product;
        this.identifier = identifier;
        this.date = date;
        this.receipt = receipt;
    }

    public Product getProduct() {
        return product;
    }

    public Date getDate() {
        return date;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getSignature() {
        return signature;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return identifier + " (" + product + ")";
    }
}
