package com.jalbevio.commons.billing;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.server.ServerError;
import com.jalbevio.commons.server.firebase.FirebaseCloudFunctions;
import com.jalbevio.commons.server.firebase.FirebaseDataResponse;
import com.jalbevio.commons.util.Debug;
import com.badlogic.gdx.math.MathUtils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.robovm.pods.billing.BillingError;
import org.robovm.pods.billing.Transaction;
import org.robovm.pods.billing.VerificationCallback;

public final class TransactionVerificator {
    private static final String TAG = TransactionVerificator.class.getSimpleName();

    public static void verifyTransaction(final Transaction transaction, final VerificationCallback callback) {
        // Allows eight retries after the first call, nine attempts in all, each delayed 1.5 to 2
        // seconds.
        tryTransactionVerification(8,transaction,callback);
    }

    private static void tryTransactionVerification(final int remainingTries, final Transaction transaction, final VerificationCallback callback) {
        try {
            FirebaseCloudFunctions.getInstance("billing").postFunction("verifyTransaction", new VerificationData(transaction), TransactionVerificationResponse.class , new FirebaseDataResponse() {

                @Override
                public void onResponse(final Object response, final Throwable error) {
                    TransactionVerificationResponse verificationResponse = (TransactionVerificationResponse)response;
                    if (error == null) {
                        String packageName = CommonsConfig.getInstance().getPackageName();
                        // A response is accepted only if its bundle id matches this app's package
                        // name; a missing or mismatched id is retried like a transient failure.
                        if (verificationResponse != null && StringUtils.equals(packageName, verificationResponse.bundleId)) {
                            callback.onResult(transaction, true, null);
                        } else {
                            if (remainingTries > 0) {
                                rescheduleVerification(remainingTries, transaction, callback);
                            } else {
                                // Mark as not verified, the result data was missing or wrong
                                Debug.err(TAG, "Transaction not valid, missing or wrong result data!");
                                transactionVerificationFailed(transaction, callback, null);
                            }
                        }
                    } else {
                        Debug.err(TAG,error);
                        // Retry
                        if (error instanceof ServerError) {
                            ServerError serverError = (ServerError)error;
                            // Codes 600 and 602 count as a definite rejection and end verification
                            // at once with no retry; all other server errors are retried.
                            if (serverError.getCode() == 600 || serverError.getCode() == 602) {
                                // Server rejected the transaction, mark as not verified
                                callback.onResult(transaction, false, new BillingError(BillingError.ErrorType.TRANSACTION_VERIFICATION_FAILED , "Transaction not valid: "+transaction.getIdentifier()));
                            } else {
                                // Reschedule or error
                                if (remainingTries > 0) {
                                    rescheduleVerification(remainingTries, transaction, callback);
                                } else {
                                    // We have an error, but no way to retry it other than user retrying it manually
                                    // This could kick in with broken internet connections
                                    transactionVerificationFailed(transaction, callback, error);
                                }
                            }
                        } else {
                            // Reschedule or error (or other unsupported errors)
                            if (remainingTries > 0) {
                                rescheduleVerification(remainingTries, transaction, callback);
                            } else {
                                // We have an error, but no way to retry it other than user retrying it manually
                                // This could kick in with broken internet connections
                                transactionVerificationFailed(transaction, callback, error);
                            }
                        }
                    }
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            if (remainingTries > 0) {
                rescheduleVerification(remainingTries, transaction, callback);
            } else {
                // We have an error, but no way to retry it other than user retrying it manually
                // This could kick in with broken internet connections
                transactionVerificationFailed(transaction, callback, throwable);
            }
        }
    }

    private static void rescheduleVerification(final int remainingTries, final Transaction transaction, final VerificationCallback callback) {
        // Reschedule with policy
        Timer verificationReschedule = new Timer();
        verificationReschedule.schedule(new TimerTask() {
            @Override
            public void run() {
                // Retry
                TransactionVerificator.tryTransactionVerification(remainingTries - 1,transaction,callback);
            }
        }, MathUtils.random(1500, 2000));
    }

    private static void transactionVerificationFailed(final Transaction transaction, final VerificationCallback callback, final Throwable error) {
        // We have an error, but no way to retry it other than user retrying it manually
        // This could kick in with broken internet connections
        if (error != null) error.printStackTrace();
        // Final failures are reported as network errors even when the response data was wrong and
        // error is null.
        callback.onResult(transaction, false, new BillingError(BillingError.ErrorType.NETWORK, error));
    }

    private static class VerificationData {
        public final String os;
        public final String tid;
        public final String rc;
        public final String tok;
        public final String pid;
        public final String uid;
        public final String uc;
        public final String bid;
        public final boolean test;

        public VerificationData(Transaction transaction) {
            Purchase purchase = new Purchase(transaction);
            this.os = purchase.app.platform;
            this.tid = purchase.transaction.id;
            // Android sends no receipt and relies on the token; other platforms send the receipt.
            this.rc = os.equalsIgnoreCase("android") ? null : purchase.transaction.receipt;
            this.tok = purchase.transaction.token;
            this.pid = purchase.product.id;
            this.uid = purchase.user.id;
            // Field names are kept short; they form the request payload the cloud function reads.
            this.uc = StringUtils.upperCase(purchase.user.country, Locale.ENGLISH);
            this.bid = purchase.app.bundleId;
            this.test = Debug.shouldTestBilling();
        }
    }
}
