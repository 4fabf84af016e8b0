// Stand-in for the RoboPods cross-platform layer's AndroidTransaction (org.robovm.pods.billing, not served by any registry).
package org.robovm.pods.billing;

/**
 * A Google Play transaction, which also carries the product's SKU details as JSON.
 */
public class AndroidTransaction extends Transaction {
    private String skuDetails;

    public String getSkuDetails() {
        return skuDetails;
    }
}
