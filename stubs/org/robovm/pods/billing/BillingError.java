// Stand-in for the RoboPods cross-platform layer's BillingError (org.robovm.pods.billing, not served by any registry).
package org.robovm.pods.billing;

/**
 * A store error, with its kind.
 */
public class BillingError extends Exception {

    public enum ErrorType {
        PRODUCTS_NOT_REQUESTED, NETWORK, PRODUCT_ALREADY_OWNED, ALREADY_RESTORING, DISCONNECT,
        UNKNOWN_PRODUCT_IDENTIFIER, TRANSACTION_DEFERRED, UNAVAILABLE, TRANSACTION_VERIFICATION_FAILED
    }

    private final ErrorType errorType;

    public BillingError(ErrorType errorType) {
        this(errorType, (String) null);
    }

    public BillingError(ErrorType errorType, String message) {
        super(message == null ? String.valueOf(errorType) : errorType + ": " + message);
        this.errorType = errorType;
    }

    public BillingError(ErrorType errorType, Throwable cause) {
        super(cause == null ? String.valueOf(errorType) : errorType + ": " + cause, cause);
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
