// Stand-in for the RoboPods cross-platform layer's VerificationCallback (org.robovm.pods.billing, not served by any registry).
package org.robovm.pods.billing;

/**
 * The answer of a TransactionVerificator: whether the transaction is valid, and the error if not.
 */
public interface VerificationCallback {
    void onResult(Transaction transaction, boolean valid, BillingError error);
}
