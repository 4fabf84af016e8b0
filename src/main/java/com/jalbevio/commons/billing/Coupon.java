/*
 * Describes one coupon (a type, an amount, an operation code and an optional bundle id) and
 * applies it to a counter. getNewValue adds the amount to the current value, subtracts it, or
 * replaces the value with it, depending on the operation.
 */
package com.jalbevio.commons.billing;

import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;

public final class Coupon {
    private static String[] KNOWN_LEVEL_TYPES = {"level","lvl","l"};
    private String type;
    private long value;
    private String operation ="i"; // operation of "i" increment, "d" decrement, "s" set

    // Optional one bundle coupons
    private String bundleId;

    protected Coupon() {
    }

    public Coupon(final String type, final long value, final String operation, final String bundleId) {
        this.type = type;
        this.value = value;
        this.operation = operation;
        this.bundleId = bundleId;
    }

    public String getType() {
        return type;
    }

    protected long getValue() {
        return value;
    }

    protected String getBundleId() {
        return bundleId;
    }

    // Utility
    public long getNewValue() { // Short variant which returns from 0
        return getNewValue(0);
    }

    /**
     * Rewrites the operation field in place before choosing, so later calls and toString see a
     * single lowercase letter. With value 5 and current 10, "d" gives 5, "i" gives 15 and "s"
     * gives 5.
     */
    public long getNewValue(long currentValue) {
        // With no operation, a type listed in KNOWN_LEVEL_TYPES means set; any other type means
        // increment.
        if (operation == null){
            operation = "i";
            // check for level keywords
            if (type != null && ArrayUtils.contains(KNOWN_LEVEL_TYPES, type)) operation = "s";
        } else {
            // normalize and get first char only
            operation = operation.trim().toLowerCase(Locale.ENGLISH).substring(0,1);
        }

        switch (operation) {
            case "d":
                return currentValue -value;
            case "i":
                return value+ currentValue;
            case "s":
                return value;
            // Unknown letters such as "x" add the amount, like "i".
            default:
                return value+ currentValue;
        }
    }


    @Override
    public String toString() {
        return String.format("Coupon Type: %s, Value: %d, Operation: %s", type, value, operation);
    }

}
