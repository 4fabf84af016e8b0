/*
 * Picks how a purchase is verified. When the app config turns verification off, every transaction
 * is accepted at once. Otherwise the common verificator runs first, and only a failure with a
 * network error falls back to the Backendless service. All other results go straight to the
 * callback.
 */
package com.jalbevio.wordsnack.billing;

import com.jalbevio.commons.billing.TransactionVerificator;
import com.jalbevio.wordsnack.AppConfig;

import org.robovm.pods.billing.BillingError;
import org.robovm.pods.billing.Transaction;
import org.robovm.pods.billing.VerificationCallback;

public class PurchaseVerificator {
    public static void verifyTransaction(final Transaction transaction, final VerificationCallback callback) {
        if (AppConfig.getInstance().shouldVerifyTransactions()) {
            TransactionVerificator.verifyTransaction(transaction, (aTransaction, valid, error) -> {
                // The fallback is given the original transaction and callback, so the Backendless
                // result reaches the caller directly.
                if (!valid && error != null && error.getErrorType() == BillingError.ErrorType.NETWORK) {
                    //on a network error, try verification again over the backend service
                    BackendlessPurchaseVerificator.getInstance().verifyTransaction(transaction, callback);
                } else {
                    callback.onResult(aTransaction, valid, error);
                }
            });
        } else {
            callback.onResult(transaction, true, null);
        }
    }

}
