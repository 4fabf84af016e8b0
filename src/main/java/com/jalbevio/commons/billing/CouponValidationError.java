package com.jalbevio.commons.billing;

/**
 * Reported when a coupon could not be looked up or consumed; the cause is the server's error.
 */
public class CouponValidationError extends Throwable {
    /**
     * Extends Throwable rather than Exception, so catch (Exception) does not catch it.
     */
    public CouponValidationError(Throwable cause) {
        super(cause);
    }
}
