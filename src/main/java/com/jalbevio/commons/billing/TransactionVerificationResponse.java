package com.jalbevio.commons.billing;

/**
 * Reply of the verifyTransaction cloud function; a transaction is valid when bundleId names this
 * app.
 */
public class TransactionVerificationResponse {
    /**
     * Null when unset, and then it names no app.
     */
    public String bundleId;
}
