/*
 * Keeps a saved list of store transactions that have not yet been verified, and retries verifying
 * them on a timer. start() schedules one pass after a minute, and each onVerify pass schedules the
 * next, so the passes repeat. In each pass, every entry that is not already being checked is sent
 * to the store for verification. On success the purchase is rewarded, the entry is removed and the
 * transaction may be finished; on a temporary error the entry is retried later; on any other error
 * it is dropped with a warning. All access locks the list itself, and every change is saved
 * through storeNow.
 */
package com.jalbevio.wordsnack.billing;

import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.storage.Storage;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.wordsnack.localization.L;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.robovm.pods.billing.BillingError;
import org.robovm.pods.billing.ProductType;
import org.robovm.pods.billing.Store;
import org.robovm.pods.billing.Transaction;

public class TransactionList extends Storage<TransactionList>
{
    private static final String TAG = TransactionList.class.getSimpleName();

    private final static long VERIFY_INTERVAL = 60 * 1000;	/* 1 minute */
    /**
     * onVerify checks this age for every entry, even one whose verification call is still pending.
     * Example: an entry created at time t is removed on the first pass that runs at or after t +
     * 259,200,000 ms.
     */
    private final static long TRANSACTION_LIFETIME = 3L * 24 * 60 * 60 * 1000;	/* 3 days. After that time verification attempts will be stopped. */

    /**
     * The timer thread and the store callbacks both use this list, so each read and write
     * synchronizes on the list object itself.
     */
    private final List<UnverifiedTransaction> unverifiedTransactions = new ArrayList<>();


    private static TransactionList instance;
    /**
     * The first call loads the instance through StorageManager and caches it. Later calls return
     * the cached object.
     */
    public static TransactionList getInstance()
    {
        if (instance == null)
            instance = StorageManager.getInstance().get(TransactionList.class);

        return instance;
    }


    /**
     * Schedules only a single one-shot pass. The repetition comes from onVerify scheduling itself
     * again at the end of each pass.
     */
    public static void start()
    {
        Debug.log(TAG, "Starting transaction verifying service with %d unverified transactions...", getInstance().unverifiedTransactions.size());

        new Timer().schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                getInstance().onVerify();
            }
        }, VERIFY_INTERVAL);
    }

    /**
     * The lock is held for the whole pass, including sending the verify requests and scheduling
     * the next run.
     */
    private void onVerify()
    {
        synchronized (unverifiedTransactions)
        {
            final List<UnverifiedTransaction> toRemove = new ArrayList<>();
            final int unverifiedTransactionCount = unverifiedTransactions.size();

            if (unverifiedTransactionCount > 0)
                Debug.log(TAG, "Trying to verify %d unverified transactions...", unverifiedTransactionCount);

            final Store store = ShopManager.getInstance().getStore();
            for (final UnverifiedTransaction transaction : unverifiedTransactions)
            {
                // The flag stops a second request for an entry whose earlier callback has not come
                // back yet. It stays true until the callback resets it or removes the entry.
                if (!transaction.verifying)
                {
                    transaction.verifying = true;
                    store.verifyTransaction(transaction.transaction, (Transaction purchase, boolean success, BillingError error) ->
                    {
                        if (success)
                        {
                            ShopManager.getInstance().rewardPurchase(purchase);
                            // The entry is removed and saved before the transaction is finished,
                            // so a rewarded purchase is not verified again.
                            removeUnverifiedTransaction(transaction);

                            finishTransactionIfNecessary(purchase);

                        }
                        else if (error == null || error.getErrorType() == BillingError.ErrorType.NETWORK || error.getErrorType() == BillingError.ErrorType.PRODUCTS_NOT_REQUESTED ||
                                 error.getErrorType() == BillingError.ErrorType.TRANSACTION_DEFERRED || error.getErrorType() == BillingError.ErrorType.UNAVAILABLE ||
                                 error.getErrorType() == BillingError.ErrorType.DISCONNECT)
                        {
                            // A null error, or a network, disconnect, unavailable, deferred or
                            // products-not-requested error, counts as temporary. Clearing the flag
                            // lets the next pass send the entry again.
                            transaction.verifying = false;

                        }
                        else
                        {
                            // Any other error -> drop the transaction and do not deliver the purchase
                            removeUnverifiedTransaction(transaction);

                            // The warning is given an action that calls writePurchaseFailedMail
                            // with the failed purchase and its error.
                            NotificationUtils.showNotification(AppNotification.NotificationType.Warning, L.loc("notification.shop.purchase.error"),
                                    () ->
                                    {
                                        ShopManager.writePurchaseFailedMail(purchase, error);
                                    }, 7.0f);
                        }
                    });
                }

                if (System.currentTimeMillis() >= transaction.creationTime + TRANSACTION_LIFETIME)
                    toRemove.add(transaction);
            }

            // Saving is done only when at least one expired entry was removed in this pass.
            if (toRemove.size() > 0)
            {
                unverifiedTransactions.removeAll(toRemove);
                storeNow();
            }

            // The next pass runs on a new Timer one interval after this pass ends, so passes never
            // overlap.
            new Timer().schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    onVerify();
                }
            }, VERIFY_INTERVAL);
        }
    }

    /**
     * On every platform except Android, every verified transaction is finished. On Android, only
     * consumable products are finished.
     */
    private void finishTransactionIfNecessary(Transaction transaction)
    {
        final Store store = ShopManager.getInstance().getStore();
        if (Application.ApplicationType.Android != Gdx.app.getType() || ProductType.CONSUMABLE == transaction.getProduct().getType())
            store.finishTransaction(transaction);
    }

    /**
     * A transaction is skipped if its identifier or the object itself is already in the list, so
     * adding the same purchase twice leaves a single entry. A new entry is saved at once.
     */
    public void addUnverifiedTransaction(Transaction transaction)
    {
        synchronized (unverifiedTransactions)
        {
            for (UnverifiedTransaction box : unverifiedTransactions)
                if (box.transaction.getIdentifier().equals(transaction.getIdentifier()) || box.transaction.equals(transaction))
                    return;

            unverifiedTransactions.add(new UnverifiedTransaction(transaction));
            storeNow();
        }
    }

    private void removeUnverifiedTransaction(UnverifiedTransaction transaction)
    {
        synchronized (unverifiedTransactions)
        {
            unverifiedTransactions.remove(transaction);
            storeNow();
        }
    }

    /**
     * Wraps a transaction together with the time it was added, which is used for the lifetime
     * check.
     */
    static class UnverifiedTransaction
    {
        /**
         * This field is transient, so it is not saved; an entry that is loaded again starts with
         * the flag set to false.
         */
        transient boolean verifying;

        Transaction transaction;
        long creationTime = System.currentTimeMillis();

        private UnverifiedTransaction(Transaction transaction)
        {
            this.transaction = transaction;
        }

        private UnverifiedTransaction()
        {
        }
    }
}
