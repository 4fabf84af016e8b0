// Stand-in for the RoboPods cross-platform layer's Store (org.robovm.pods.billing, not served by any registry):
// an app-store stand-in that takes no payment.
package org.robovm.pods.billing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An app store that takes no payment: it sets up, answers product requests with its catalog, ends
 * each purchase as not paid (onPurchaseCancel) and finds nothing to restore. Only a test may make it
 * pay (setPaidForTests); a paid purchase still goes through the transaction verificator before it
 * succeeds, and a non-consumable stays owned. Answers come at once, on the calling thread.
 */
public final class Store {
    private static boolean paidForTests;

    private final ProductCatalog catalog;
    private final List<BillingObserver> observers;
    private final TransactionVerificator verificator;
    private final boolean verifyRestoredTransactions;
    private final boolean autoFinishTransactions;
    private final Map<String, Transaction> owned = Collections.synchronizedMap(new LinkedHashMap<>());
    private boolean productsRequested;
    private boolean requestingProductData;

    private Store(Builder builder) {
        catalog = builder.catalog;
        observers = new ArrayList<>(builder.observers);
        verificator = builder.verificator;
        verifyRestoredTransactions = builder.verifyRestoredTransactions;
        autoFinishTransactions = builder.autoFinishTransactions;
    }

    /**
     * For tests only, nothing in the program calls it: whether purchases are paid.
     */
    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    public void setup(StoreSetupListener listener) {
        // Setup succeeds at once and onError is never called, whereas the RoboPods store first
        // connects to the platform's app store.
        listener.onSuccess();
    }

    public ProductCatalog getProductCatalog() {
        return catalog;
    }

    public boolean isRequestingProductData() {
        return requestingProductData;
    }

    public void requestProductData() {
        requestingProductData = true;
        List<Product> products = catalog.getProducts();
        for (Product product : products) {
            // Every catalog product is marked available here; the RoboPods store asks the app
            // store which products exist.
            product.setAvailable(true);
        }
        productsRequested = true;
        requestingProductData = false;
        for (BillingObserver observer : observers) {
            observer.onProductsRequestSuccess(products);
        }
    }

    public void purchaseProduct(Product product) {
        if (!productsRequested) {
            fail(null, new BillingError(BillingError.ErrorType.PRODUCTS_NOT_REQUESTED));
        } else if (catalog.getProduct(product.getIdentifier()) == null) {
            fail(null, new BillingError(BillingError.ErrorType.UNKNOWN_PRODUCT_IDENTIFIER, product.getIdentifier()));
        } else if (owned.containsKey(product.getIdentifier())) {
            fail(owned.get(product.getIdentifier()), new BillingError(BillingError.ErrorType.PRODUCT_ALREADY_OWNED));
        } else if (!paidForTests) {
            for (BillingObserver observer : observers) {
                observer.onPurchaseCancel();
            }
        } else {
            String identifier = UUID.randomUUID().toString();
            Transaction transaction = new Transaction(product, identifier, new Date(),
                    "{\"orderId\":\"" + identifier + "\",\"productId\":\"" + product.getIdentifier() + "\"}");
            owned.put(product.getIdentifier(), transaction);
            verifyTransaction(transaction, (checked, valid, error) -> {
                if (valid) {
                    for (BillingObserver observer : observers) {
                        observer.onPurchaseSuccess(checked);
                    }
                    if (autoFinishTransactions) {
                        finishTransaction(checked);
                    }
                } else {
                    fail(checked, error != null ? error : new BillingError(BillingError.ErrorType.TRANSACTION_VERIFICATION_FAILED));
                }
            });
        }
    }

    /**
     * Finds the owned non-consumables; without payment there are none.
     */
    public void restoreTransactions() {
        List<Transaction> restored = new ArrayList<>();
        List<Transaction> ownedNow;
        synchronized (owned) {
            ownedNow = new ArrayList<>(owned.values());
        }
        for (Transaction transaction : ownedNow) {
            if (transaction.getProduct().getType() == ProductType.NON_CONSUMABLE) {
                restored.add(transaction);
            }
        }
        if (!verifyRestoredTransactions || restored.isEmpty()) {
            restored(restored);
            return;
        }
        List<Transaction> valid = Collections.synchronizedList(new ArrayList<>());
        AtomicInteger left = new AtomicInteger(restored.size());
        for (Transaction transaction : restored) {
            verifyTransaction(transaction, (checked, result, error) -> {
                if (result) {
                    valid.add(checked);
                }
                if (left.decrementAndGet() == 0) {
                    restored(valid);
                }
            });
        }
    }

    private void restored(List<Transaction> transactions) {
        List<Transaction> result = Collections.unmodifiableList(new ArrayList<>(transactions));
        for (BillingObserver observer : observers) {
            observer.onRestoreSuccess(result);
        }
    }

    /**
     * A finished consumable can be bought again; a non-consumable stays owned.
     */
    public void finishTransaction(Transaction transaction) {
        if (transaction.getProduct().getType() == ProductType.CONSUMABLE) {
            owned.values().remove(transaction);
        }
    }

    /**
     * Checks the transaction with the verificator; without one every transaction is valid.
     */
    public void verifyTransaction(Transaction transaction, VerificationCallback callback) {
        if (verificator == null) {
            callback.onResult(transaction, true, null);
        } else {
            verificator.verifyTransaction(transaction, callback);
        }
    }

    private void fail(Transaction transaction, BillingError error) {
        for (BillingObserver observer : observers) {
            observer.onPurchaseError(transaction, error);
        }
    }

    public static final class Builder {
        private ProductCatalog catalog = new ProductCatalog.Builder().build();
        private final List<BillingObserver> observers = new ArrayList<>();
        private TransactionVerificator verificator;
        private boolean verifyRestoredTransactions;
        private boolean autoFinishTransactions;

        public Builder setAutoFinishTransactions(boolean autoFinish) {
            autoFinishTransactions = autoFinish;
            return this;
        }

        public Builder setProductCatalog(ProductCatalog catalog) {
            this.catalog = catalog;
            return this;
        }

        /**
         * The verificator that checks each purchase; with verifyRestoredTransactions it also
         * checks restored ones.
         */
        public Builder setTransactionVerificator(TransactionVerificator verificator, boolean verifyRestoredTransactions) {
            this.verificator = verificator;
            this.verifyRestoredTransactions = verifyRestoredTransactions;
            return this;
        }

        public Builder addBillingObserver(BillingObserver observer) {
            observers.add(observer);
            return this;
        }

        public Store build() {
            return new Store(this);
        }
    }
}
