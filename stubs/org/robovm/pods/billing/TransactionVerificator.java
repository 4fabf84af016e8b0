// Stand-in for the RoboPods cross-platform layer's TransactionVerificator (org.robovm.pods.billing, not served by any registry).
package org.robovm.pods.billing;

/**
 * Checks a transaction, e.g. with the game's server, and answers through the callback.
 */
public interface TransactionVerificator {
    void verifyTransaction(Transaction transaction, VerificationCallback callback);
}
