// Stand-in for the Fabric core's RetryState (io.fabric.sdk.android.services.concurrency.internal, not served by any registry).
package io.fabric.sdk.android.services.concurrency.internal;

/**
 * The failed attempts so far, with the backoff and policy that say when and whether to try again.
 */
public class RetryState {
    private final int retryCount;
    private final Backoff backoff;
    private final DefaultRetryPolicy retryPolicy;

    public RetryState(Backoff backoff, DefaultRetryPolicy retryPolicy) {
        this(0, backoff, retryPolicy);
    }

    private RetryState(int retryCount, Backoff backoff, DefaultRetryPolicy retryPolicy) {
        this.retryCount = retryCount;
        this.backoff = backoff;
        this.retryPolicy = retryPolicy;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getRetryDelay() {
        return backoff.getDelayMillis(retryCount);
    }

    public boolean canRetry() {
        return retryPolicy.shouldRetry(retryCount);
    }

    public RetryState nextRetryState() {
        return new RetryState(retryCount + 1, backoff, retryPolicy);
    }

    public RetryState initialRetryState() {
        return new RetryState(0, backoff, retryPolicy);
    }
}
