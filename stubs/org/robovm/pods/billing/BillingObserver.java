// Stand-in for the RoboPods cross-platform layer's BillingObserver (org.robovm.pods.billing, not served by any registry).
package org.robovm.pods.billing;

import java.util.List;

/**
 * Receives the answers of a Store.
 */
public interface BillingObserver {
    void onPurchaseSuccess(Transaction transaction);

    void onPurchaseCancel();

    void onPurchaseError(Transaction transaction, BillingError error);

    void onProductsRequestSuccess(List<Product> products);

    void onProductsRequestCancel();

    void onProductsRequestError(BillingError error);

    void onRestoreSuccess(List<Transaction> transactions);

    void onRestoreCancel();

    void onRestoreError(BillingError error);
}
