// Stand-in for the Fabric core's DefaultRetryPolicy (io.fabric.sdk.android.services.concurrency.internal, not served by any registry).
package io.fabric.sdk.android.services.concurrency.internal;

/**
 * Allows up to maxRetries attempts after the first one has failed.
 */
public class DefaultRetryPolicy {
    private final int maxRetries;

    public DefaultRetryPolicy(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public boolean shouldRetry(int retries) {
        return retries <= maxRetries;
    }
}
