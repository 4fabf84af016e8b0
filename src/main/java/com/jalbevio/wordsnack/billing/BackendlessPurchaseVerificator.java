/*
 * Verifies a store transaction by posting its details to a Backendless endpoint and reporting the
 * result to a VerificationCallback. A response counts as valid only when its bundle id equals the
 * app's package name. Server error codes 300 and 301 reject the transaction at once. Other errors,
 * non-matching bodies and network failures are retried after a random 1.5 to 2 second delay, each
 * retry started from a new Timer. Once the retries run out, the result is reported as a network
 * error.
 */
package com.jalbevio.wordsnack.billing;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.server.ServerError;
import com.jalbevio.commons.server.backendless.BackendlessService;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.wordsnack.events.Events;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.badlogic.gdx.math.MathUtils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.robovm.pods.billing.BillingError;
import org.robovm.pods.billing.Transaction;
import org.robovm.pods.billing.VerificationCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class BackendlessPurchaseVerificator extends BackendlessService<BackendlessPurchaseVerificator.ShopAPI> {
    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static BackendlessPurchaseVerificator instance;
    private BackendlessPurchaseVerificator() {
        super(BackendlessPurchaseVerificator.ShopAPI.class);
    }

    public static BackendlessPurchaseVerificator getInstance() {
        if (instance == null) {
            instance = new BackendlessPurchaseVerificator();
        }
        return instance;
    }

    public void verifyTransaction(final Transaction transaction, final VerificationCallback callback) {
        // Four retries allow up to five requests in total.
        tryTransactionVerification(4, transaction, callback);
    }

    private void tryTransactionVerification(final int allowedRetries, final Transaction transaction, final VerificationCallback callback) {
        // A new Purchase is built for each attempt, so the level and remaining credits it sends
        // reflect the time of that try.
        api.verifyPurchase(new Purchase(transaction)).enqueue(new Callback<PurchaseVerificationResponse>() {
            @Override
            public void onResponse(Call<PurchaseVerificationResponse> call, Response<PurchaseVerificationResponse> response) {
                if (response.isSuccessful()) {
                    String bundleId = CommonsConfig.getInstance().getPackageName();
                    // A missing body or a different bundle id counts as a retryable failure, not
                    // as an invalid transaction.
                    if (response.body() != null && StringUtils.equals(bundleId, response.body().bundleId)) {
                        callback.onResult(transaction, true, null);
                    } else {
                        if (allowedRetries > 0) {
                            rescheduleVerification(allowedRetries, transaction, callback);
                        } else {
                            transactionVerificationFailed(transaction, callback);
                        }
                    }
                } else {
                    ServerError serverError = new ServerError(response.errorBody());
                    // These two codes are treated as a definite rejection: no retry, and a
                    // verification-failed error instead of a network error.
                    if (serverError.getCode() == 300 || serverError.getCode() == 301) {
                        System.out.println(serverError.toString());
                        callback.onResult(transaction, false,
                                new BillingError(BillingError.ErrorType.TRANSACTION_VERIFICATION_FAILED,
                                        "Transaction invalid: " + transaction.getIdentifier()));
                    } else {
                        if (allowedRetries > 0) {
                            rescheduleVerification(allowedRetries, transaction, callback);
                        } else {
                            transactionVerificationFailed(transaction, callback);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PurchaseVerificationResponse> call, Throwable t) {
                if (allowedRetries > 0) {
                    rescheduleVerification(allowedRetries, transaction, callback);
                } else {
                    transactionVerificationFailed(transaction, callback);
                }
                // The stack trace is printed after the retry or the failure report has been
                // triggered.
                t.printStackTrace();
            }
        });
    }

    private void rescheduleVerification(final int allowedRetries, final Transaction transaction, final VerificationCallback callback) {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // The count drops on each retry. Starting from 4, attempts run with 4, 3, 2, 1 and
                // 0, and a failure at 0 is reported instead of retried.
                tryTransactionVerification(allowedRetries - 1, transaction, callback);
            }
        }, MathUtils.random(1500, 2000));
    }

    private void transactionVerificationFailed(final Transaction transaction, final VerificationCallback callback) {
        // Exhausted retries are reported as a network error, which sets them apart from the
        // invalid-transaction result above.
        callback.onResult(transaction, false, new BillingError(BillingError.ErrorType.NETWORK));
    }

    @Override
    protected String getApplicationId() {
        return "YOUR_APPLICATION_ID";
    }

    @Override
    protected String getSecretKey() {
        return "YOUR_SECRET_KEY";
    }

    interface ShopAPI {
        @POST("services/IAPService/1.0.0/verifyPurchase")
        Call<PurchaseVerificationResponse> verifyPurchase(@Body Purchase purchase);
    }

    /**
     * Request body for the verify endpoint; all values are captured when it is constructed.
     */
    static class Purchase {
        final String bundleId = CommonsConfig.getInstance().getPackageName();
        final String appVersion = CommonsConfig.getInstance().getAppVersion();
        final String productId;
        final String receipt;
        final String transactionId;
        final long purchaseDate;
        final String currency;
        final float price;
        final String platform;
        final String userId;
        final String country;
        final String offer;
        final String signature;
        final String token;
        final boolean testing;
        final String level;
        final int remainingCredits;

        public Purchase(Transaction transaction) {
            productId = transaction.getProduct().getIdentifier();
            receipt = transaction.getReceipt();
            transactionId = transaction.getIdentifier();
            Date date = transaction.getDate();
            // A transaction without a date is sent with a purchase date of 0.
            purchaseDate = date != null ? date.getTime() : 0;
            currency = transaction.getProduct().getCurrencyCode();
            price = (float)transaction.getProduct().getPrice();
            platform = com.badlogic.gdx.Gdx.app.getType().name();
            userId = AuthenticationData.getInstance().getUserId();
            country = Localization.getInstance().getCountryCode();
            offer = "";
            signature = transaction.getSignature();
            token = transaction.getToken();
            testing = Debug.shouldTestBilling();
            level = Events.getLevelNameForEvents();
            remainingCredits = PlayerStatus.getInstance().getAvailableCredits();
        }
    }

    /**
     * Of these fields, the verification logic checks only bundleId.
     */
    static class PurchaseVerificationResponse {
        public String bundleId;
        public String productId;
        public String transactionId;
        public long purchaseDate;
    }
}
