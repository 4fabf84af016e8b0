/*
 * Wraps a billing Store in a lazily created singleton and drives purchases and restores from it.
 * setupStore parses shop.xml into a product catalog, which also sets ShopProduct credit rewards.
 * It then builds the store with auto-finishing transactions, a verificator and the observer. A
 * successful setup requests product data and starts the transaction list. Purchases and restores
 * each keep one pending completion runnable, which the observer's callbacks run once through
 * purchaseCompleted or restoreCompleted, mostly from work posted with ThreadUtils.
 * requestProductData and getProduct dereference store, so setupStore must have run before they are
 * called.
 */
package com.jalbevio.wordsnack.billing;

import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.billing.Purchase;
import com.jalbevio.commons.billing.PurchaseReporter;
import com.jalbevio.commons.events.CrashReporter;
import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.ThreadUtils;
import com.jalbevio.wordsnack.account.AccountData;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.events.Events;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.scene.dialogs.ShopDialog;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.util.AppUtils;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.XmlReader;

import java.util.List;

import org.robovm.pods.billing.BillingError;
import org.robovm.pods.billing.BillingError.ErrorType;
import org.robovm.pods.billing.BillingObserver;
import org.robovm.pods.billing.Product;
import org.robovm.pods.billing.ProductCatalog;
import org.robovm.pods.billing.ProductType;
import org.robovm.pods.billing.Store;
import org.robovm.pods.billing.StoreSetupListener;
import org.robovm.pods.billing.Transaction;
import org.robovm.pods.billing.TransactionVerificator;

/**
 * A manager for {@link Store}-related operations.
 * 
 */
public class ShopManager {

    /** The tag used for logging */
    static final String TAG                 = ShopManager.class.getSimpleName();
    /** The singleton instance */
    private static ShopManager instance;
    /** The store used for purchases */
    Store              store;
    /** Whether the store has already been set up */
    private boolean         isSetup         = false;
    /** The runnable to run on purchase completion */
    private Runnable        purchaseCompletion;
    /** The runnable to run on restore completion */
    private Runnable        restoreCompletion;

    /** The observer of the billing system */
    private BillingObserver observer        = new BillingObserver() {

                                                /** The number of retries for failed product requests */
                                                private int productRequestRetries;

                                                // Grants nothing here; rewardPurchase posts the
                                                // reward work and ends it with purchaseCompleted, so
                                                // the caller's completion runs only after credits
                                                // and the notification are handled.
                                                @Override
                                                public void onPurchaseSuccess(final Transaction transaction) {
                                                    Debug.log(TAG, "Purchase success!");
                                                    rewardPurchase(transaction);
                                                }

                                                @Override
                                                public void onPurchaseCancel() {
                                                    // No reward is given; the only effect is running the
                                                    // pending purchase completion, posted through
                                                    // ThreadUtils like the other callbacks that finish a
                                                    // chain.
                                                    Debug.log(TAG, "Purchase cancelled!");
                                                    // Finish the async callback chain
                                                    ThreadUtils.postRunnable(() -> purchaseCompleted());
                                                }

                                                @Override
                                                public void onPurchaseError(final Transaction transaction, final BillingError cause) {
                                                    // Every error case is handled in one posted
                                                    // runnable, in a fixed order: re-request products,
                                                    // queue unverified network transactions, notify if
                                                    // the skin is ready, and finally run the completion.
                                                    // The already-owned NoAds case is the only one that
                                                    // returns early, after running the completion
                                                    // itself.
                                                    Debug.err(TAG, "Purchase failed: " + cause);
                                                    cause.printStackTrace();
                                                    // Finish the async callback chain
                                                    ThreadUtils.postRunnable(() -> {
                                                                                        // Automatically retry requesting product data
                                                                                        if (cause.getErrorType() == ErrorType.PRODUCTS_NOT_REQUESTED) {
                                                                                            // Goes through requestProductData, so no second
                                                                                            // request starts while one is already running.
                                                                                            requestProductData();
                                                                                        }
                                                                                        // On network error, save the unverified
                                                                                        // transaction locally to verify it later
                                                                                        if (cause.getErrorType() == ErrorType.NETWORK &&
                                                                                                transaction != null) {
                                                                                            // Only NETWORK errors that carry a transaction are
                                                                                            // queued; TransactionList keeps them so they can be
                                                                                            // verified later.
                                                                                            TransactionList.getInstance().addUnverifiedTransaction(transaction);
                                                                                        }
                                                                                        // Show a notification of the failure
                                                                                        if (AppSkin.getInstance().isSetup()) {
                                                                                            // Without a transaction there is no product to
                                                                                            // inspect, so only the generic warning below is
                                                                                            // shown.
                                                                                            if (transaction != null) {
                                                                                                // fromId gives null for identifiers outside the
                                                                                                // enum; for an already-owned product that null takes
                                                                                                // the restore branch below.
                                                                                                ShopProduct product = ShopProduct.fromId(transaction.getProduct().getIdentifier());
                                                                                                // An already-owned NoAds is treated as restored: ads
                                                                                                // are removed, a success notice is shown and the
                                                                                                // completion runs. Any other already-owned product
                                                                                                // starts a restore with no completion runnable and
                                                                                                // still falls through to the warning.
                                                                                                if (cause.getErrorType() == ErrorType.PRODUCT_ALREADY_OWNED) {
                                                                                                    if (product == ShopProduct.NoAds) {
                                                                                                        AdManager.getInstance().removeAds();
                                                                                                        NotificationUtils.showNotification(AppNotification.NotificationType.Info, L.loc("notification.shop.restore.success"));
                                                                                                        purchaseCompleted();
                                                                                                        // Returning skips the warning, crash reporting and
                                                                                                        // the second purchaseCompleted call at the end.
                                                                                                        return;
                                                                                                    } else {
                                                                                                        // Try restoring the transactions
                                                                                                        restoreTransactions(null);
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                            // The warning carries an action that opens a support
                                                                                            // e-mail filled in by writePurchaseFailedMail with
                                                                                            // this transaction and error.
                                                                                            NotificationUtils.showNotification(
                                                                                                    AppNotification.NotificationType.Warning,
                                                                                                    L.loc("notification.shop.purchase.error"),
                                                                                                    () -> writePurchaseFailedMail(transaction, cause),
                                                                                                    7);
                                                                                            // PRODUCTS_NOT_REQUESTED is the case already
                                                                                            // answered by re-requesting product data above, and
                                                                                            // it is left out of crash reporting.
                                                                                            if (cause.getErrorType() != ErrorType.PRODUCTS_NOT_REQUESTED) {
                                                                                                CrashReporter.logException(cause, false);
                                                                                            }
                                                                                        }
                                                                                        // Reached on every path except the early NoAds
                                                                                        // return, so the completion still runs when the skin
                                                                                        // is not set up and no notification appears.
                                                                                        purchaseCompleted();
                                                                                    });
                                                }

                                                @Override
                                                public void onProductsRequestSuccess(final List<Product> products) {
                                                    Debug.log(TAG, "Products requested: " + products);
                                                    // Clearing the counter gives each later streak of
                                                    // failures its full 20 retries.
                                                    productRequestRetries = 0;
                                                    // Update the shop dialog
                                                    ThreadUtils.postRunnable(() -> {
                                                                                 // The dialog is refreshed only if it exists and is
                                                                                 // currently shown; otherwise the new product data is
                                                                                 // picked up whenever the dialog next reads it.
                                                                                 ShopDialog shop = DialogManager.getInstance().getDialog(ShopDialog.class);
                                                                                 if (shop != null && shop.isShown()) {
                                                                                     shop.update();
                                                                                 }
                                                                             });
                                                }

                                                @Override
                                                public void onProductsRequestCancel() {
                                                    Debug.log(TAG, "Products request cancelled!");
                                                    // Automatically retry products request
                                                    if (productRequestRetries < 20) {
                                                        productRequestRetries += 1;
                                                        requestProductData();
                                                    } else {
                                                        productRequestRetries = 0;
                                                    }
                                                }

                                                @Override
                                                public void onProductsRequestError(final BillingError cause) {
                                                    Debug.err(TAG, "Products request failed: " + cause);
                                                    cause.printStackTrace();
                                                    // Automatically retry products request
                                                    if (productRequestRetries < 20) {
                                                        productRequestRetries += 1;
                                                        requestProductData();
                                                    } else {
                                                        productRequestRetries = 0;
                                                    }
                                                }

                                                @Override
                                                public void onRestoreSuccess(final List<Transaction> transactions) {
                                                    Debug.log(TAG, "Restore success! " + transactions);
                                                    // Finish the async callback chain
                                                    ThreadUtils.postRunnable(() -> {
                                                                                 // Each restored transaction is checked separately.
                                                                                 // NoAds removes ads and shows a notice, once per
                                                                                 // matching transaction. Consumables are finished by
                                                                                 // hand. Other non-consumables are left as they are.
                                                                                 for (Transaction transaction : transactions) {
                                                                                     if (ShopProduct.fromId(transaction.getProduct().getIdentifier()) ==
                                                                                             ShopProduct.NoAds) {
                                                                                         AdManager.getInstance().removeAds();
                                                                                         NotificationUtils.showNotification(AppNotification.NotificationType.Info, L.loc("notification.shop.restore.success"));
                                                                                     } else if (transaction.getProduct().getType() == ProductType.CONSUMABLE) {
                                                                                         // Manually finish restored consumable purchases
                                                                                         store.finishTransaction(transaction);
                                                                                     }
                                                                                 }
                                                                                 // Runs once after all transactions are handled, even
                                                                                 // when the list is empty.
                                                                                 restoreCompleted();
                                                                             });
                                                }

                                                @Override
                                                public void onRestoreCancel() {
                                                    Debug.log(TAG, "Restore cancelled!");
                                                    // Finish the async callback chain
                                                    ThreadUtils.postRunnable(() -> restoreCompleted());
                                                }

                                                @Override
                                                public void onRestoreError(final BillingError cause) {
                                                    Debug.err(TAG, "Restore failed: " + cause);
                                                    cause.printStackTrace();
                                                    // Finish the async callback chain
                                                    ThreadUtils.postRunnable(() -> {
                                                                                 // ALREADY_RESTORING is left out of crash reporting,
                                                                                 // but it still shows the warning and runs the
                                                                                 // completion like any other restore error.
                                                                                 if (cause.getErrorType() != ErrorType.ALREADY_RESTORING) {
                                                                                     CrashReporter.logException(cause, false);
                                                                                 }
                                                                                 NotificationUtils.showNotification( AppNotification.NotificationType.Warning, L.loc("notification.shop.restore.error"));
                                                                                 restoreCompleted();
                                                                             });
                                                }
                                            };

    /**
     * Hide constructor to enforce singleton.
     */
    private ShopManager() {
        super();
    }

    /**
     * @return The singleton instance.
     */
    public static ShopManager getInstance() {
        // The first call creates the instance; every later call returns that same object.
        if (instance == null) {
            instance = new ShopManager();
        }
        return instance;
    }

    /**
     * Initialize the store with the default shop.xml file located in the internal storage.
     */
    public void setupStore() {
        // A non-null store means setup already ran, so repeated calls do nothing. store is
        // assigned before setup reports back, so a failed setup is not retried through this
        // method.
        if (store == null) {
            setupStore(Gdx.files.internal("shop.xml"));
        }
    }

    /**
     * Initialize the store with the specified shop.xml file.
     * 
     * @param shopFile The shop.xml file
     */
    private void setupStore(final FileHandle shopFile) {
        XmlReader reader = new XmlReader();
        XmlReader.Element root;
        try {
            // A malformed shop.xml becomes an unchecked RuntimeException, so setup stops before
            // any store exists.
            root = reader.parse(shopFile);
        } catch (SerializationException cause) {
            throw new RuntimeException("Could not read shop.xml", cause);
        }
        // Create the product catalog
        ProductCatalog catalog = readProductCatalog(root.getChildByName("products"));
        // Transaction verificator
        TransactionVerificator verificator = (transaction, listener) -> PurchaseVerificator.verifyTransaction(transaction, listener);
        // @formatter:off
        store = new Store.Builder()
            .setAutoFinishTransactions(true)
            .setProductCatalog(catalog)
            .setTransactionVerificator(verificator, true)
            .addBillingObserver(observer)
            .build();
        
        // isSetup becomes true only in onSuccess. Until then purchaseProduct and
        // restoreTransactions run their completions at once instead of calling the store.
        store.setup(new StoreSetupListener() {
            @Override
            public void onSuccess() {
                // Set before requesting product data, so purchases attempted from the refreshed
                // shop dialog pass the isSetup check.
                isSetup = true;
                Debug.log(TAG, "Store correctly setup!");
                // Request product data
                requestProductData();
                // Initialize the transaction list
                TransactionList.start();
            }
            
            @Override
            public void onError(final BillingError cause) {
                Debug.err(TAG, "Store setup failed: " + cause);
                cause.printStackTrace();
                // DISCONNECT failures are only logged. isSetup stays false, which keeps purchases
                // and restores short-circuited.
                if (cause.getErrorType() != ErrorType.DISCONNECT) {
                    CrashReporter.logException(cause, false);
                }
            }
        });
        // @formatter:on
    }

    /**
     * Read and create the {@link ProductCatalog} from the {@code product} tags in the specified node.
     * 
     * @param productsNode The {@code products} node
     * @return The created {@link ProductCatalog}
     */
    private ProductCatalog readProductCatalog(final XmlReader.Element productsNode) {
        ProductCatalog.Builder builder = new ProductCatalog.Builder();
        // Each product element supplies id, name, a price always tagged EUR, and a consumable flag
        // that defaults to true. For example, id equal to the package name plus ".credits5" with
        // price 1.99 and reward 5 gives a consumable catalog entry at 1.99 EUR and sets Credits5
        // to 5 credits.
        for (XmlReader.Element product : productsNode.getChildrenByName("product")) {
            String identifier = product.getAttribute("id");
            builder.newProduct(identifier);
            builder.setTitle(product.getAttribute("name"));
            builder.setPrice(product.getFloatAttribute("price"), "EUR");
            builder.setType(product.getBooleanAttribute("consumable", true) ? ProductType.CONSUMABLE : ProductType.NON_CONSUMABLE);
            // Initialize product data
            ShopProduct shopProduct = ShopProduct.fromId(identifier);
            // Identifiers that match no ShopProduct still enter the catalog but set no credits. A
            // matching product without a reward attribute gets 0.
            if (shopProduct != null) {
                shopProduct.setCredits(product.getIntAttribute("reward", 0));
            }
        }
        return builder.build();
    }

    /**
     * Request {@link Product} data from the store, if not already doing so.
     */
    public void requestProductData() {
        // Prevents overlapping requests, which matters because the retry paths in the observer
        // call this repeatedly; it requires store to be non-null.
        if (!store.isRequestingProductData()) {
            store.requestProductData();
        }
    }

    /**
     * Purchase a {@link ShopProduct}.
     * 
     * @param product The product
     * @param onPurchaseCompleted The runnable to run when the purchase is completed
     */
    public void purchaseProduct(final ShopProduct product, final Runnable onPurchaseCompleted) {
        // If the catalog lookup gives no product, the overload below skips the store and runs the
        // completion at once.
        purchaseProduct(getProduct(product), onPurchaseCompleted);
    }
    
    /**
     * Purchase a {@link Product}.
     * 
     * @param product The product
     * @param onPurchaseCompleted The runnable to run when the purchase is completed
     */
    public void purchaseProduct(final Product product, final Runnable onPurchaseCompleted) {
        // Only one pending completion is held, so a second purchase started before the first
        // finishes replaces the earlier runnable.
        if (product != null && isSetup) {
            purchaseCompletion = onPurchaseCompleted;
            store.purchaseProduct(product);
        } else {
            onPurchaseCompleted.run();
        }
    }
    
    /**
     * Restore completed purchase transactions.
     * 
     * @param onRestoreCompleted The runnable to run when the restore is completed
     */
    public void restoreTransactions(final Runnable onRestoreCompleted) {
        // Like purchases, a single pending restore completion is held. A null runnable, as passed
        // from the already-owned error path, is skipped later by restoreCompleted.
        if (isSetup) {
            restoreCompletion = onRestoreCompleted;
            store.restoreTransactions();
        } else {
            onRestoreCompleted.run();
        }
    }

    /**
     * Grant the rewards for a purchased {@link Product}.
     * 
     * @param transaction The completed {@link Transaction}, whether consumable or not
     */
    protected void rewardPurchase(final Transaction transaction) {
        // Rewards are granted inside a posted runnable
        ThreadUtils.postRunnable(() -> {
                                     // Maps the store product back to the enum by identifier,
                                     // ignoring case; rewards exist only for identifiers the enum
                                     // knows.
                                     ShopProduct product = ShopProduct.fromId(transaction.getProduct().getIdentifier());
                                     if (product != null) {
                                         // Report the purchase
                                         PurchaseReporter.reportPurchase(new Purchase(transaction));
                                         Events.purchaseCompleted(transaction);
                                         AccountData.getInstance().addPurchase();
                                         // The product is valid, then add its credits
                                         int credits = product.getCredits();
                                         // Credits come from the shop.xml reward read at setup.
                                         // For example, Credits10 with reward 10 adds 10 credits,
                                         // while NoAds with reward 0 adds none.
                                         if (credits > 0) {
                                             PlayerStatus.getInstance().addCredits(credits);
                                         }
                                         // Also display a notification indicating the reward to the user
                                         String message;
                                         // Both message keys are formatted with the product's
                                         // credits, so the NoAds message receives 0 when shop.xml
                                         // gives it no reward.
                                         if (product == ShopProduct.NoAds) {
                                             AdManager.getInstance().removeAds();
                                             message = "notification.shop.purchase.removeads.success";
                                         } else {
                                             message = "notification.shop.purchase.credits.success";
                                         }
                                         NotificationUtils.showNotification(AppNotification.NotificationType.Credits, L.loc(message, product.getCredits()));
                                     } else {
                                         // The product identifier isn't known - something went wrong
                                         // Tell the user and let them write an e-mail to support
                                         BillingError cause = new BillingError(ErrorType.UNKNOWN_PRODUCT_IDENTIFIER);
                                         // The error is built locally so the support e-mail and
                                         // crash report carry UNKNOWN_PRODUCT_IDENTIFIER. No
                                         // credits are granted, but the completion below still
                                         // runs.
                                         cause.printStackTrace();
                                         NotificationUtils.showNotification(AppNotification.NotificationType.Warning,
                                                                            L.loc("notification.shop.purchase.error"),
                                                                            () -> writePurchaseFailedMail(transaction, cause),
                                                                            7);
                                         CrashReporter.logException(cause, false);
                                     }
                                     // Finish the async callback chain
                                     purchaseCompleted();
                                 });
    }

    /**
     * @param product The product
     * @return Whether the specified {@link ShopProduct} is available for purchase.
     */
    public boolean isProductAvailable(final ShopProduct product) {
        return isProductAvailable(getProduct(product));
    }

    /**
     * @param product The product
     * @return Whether the specified {@link Product} is available for purchase.
     */
    public boolean isProductAvailable(final Product product) {
        // NoAds availability ignores the store and is true exactly when the account is not
        // premium; every other product uses the store's availability. The comparison here is
        // case-sensitive, unlike fromId.
        return product.getIdentifier().equals(ShopProduct.NoAds.getIdentifier()) ? !AccountData.getInstance().isPremium() : product.isAvailable();
    }
    
    /**
     * Get the {@link Product} with the identifier of the specified {@link ShopProduct}.
     * 
     * @param product The {@link ShopProduct}
     * @return The correspondent {@link Product}
     */
    public Product getProduct(final ShopProduct product) {
        // The lookup key is the package name plus the enum suffix; with package a.b, Credits5 is
        // looked up as a.b.credits5.
        return store.getProductCatalog().getProduct(product.getIdentifier());
    }

    /**
     * @return Whether the store is set up and can be used.
     */
    public boolean isSetup() {
        return isSetup;
    }

    /**
     * @return The {@link Store} used for purchases.
     */
    protected Store getStore() {
        return store;
    }
    
    /**
     * Callback for finished purchase operations.
     */
    final void purchaseCompleted() {
        // The runnable is run once and then cleared, so further calls from other callback paths do
        // nothing until a new purchase stores another runnable.
        if (purchaseCompletion != null) {
            purchaseCompletion.run();
            purchaseCompletion = null;
        }
    }
    
    /**
     * Callback for finished restore operations.
     */
    final void restoreCompleted() {
        // Same run-once rule as purchaseCompleted, applied to the pending restore runnable.
        if (restoreCompletion != null) {
            restoreCompletion.run();
            restoreCompletion = null;
        }
    }
    
    /**
     * Write an e-mail to support with purchase details.
     * 
     * @param transaction The transaction
     * @param cause The error
     */
    protected static void writePurchaseFailedMail(final Transaction transaction, final BillingError cause) {
        String subject = AppUtils.getDefaultEmailSubject() + ": Purchase failed!";
        String body = "My purchase failed!";
        // Purchase details are added only when both the transaction and its product exist;
        // otherwise the body is just the short line.
        if (transaction != null && transaction.getProduct() != null) {
            body = String.format("My purchase failed!\n\n\n\n\n==PURCHASE DATA==\nTransaction ID: %s\nProduct ID: %s\nValue: %s\nUser ID: %s",
                                 transaction.getIdentifier(),
                                 transaction.getProduct().getIdentifier(),
                                 transaction.getProduct().getFormattedPrice(),
                                 AuthenticationData.getInstance().getUserId());
        }
        // A non-null cause appends its message on a new line after the body; a null cause sends
        // the body alone.
        AppUtils.writeEmail("support@shop-help.example", subject, cause != null ? body + "\n" + cause.getMessage() : body);
    }

}
