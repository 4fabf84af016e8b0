// Stand-in for the Fabric core's ExponentialBackoff (io.fabric.sdk.android.services.concurrency.internal, not served by any registry).
package io.fabric.sdk.android.services.concurrency.internal;

/**
 * The base delay, doubled for each failed attempt after the first, at most maxDoublings times.
 */
public class ExponentialBackoff implements Backoff {
    private final long baseTimeMillis;
    private final int maxDoublings;

    public ExponentialBackoff(long baseTimeMillis, int maxDoublings) {
        this.baseTimeMillis = baseTimeMillis;
        this.maxDoublings = maxDoublings;
    }

    @Override
    public long getDelayMillis(int retries) {
        return baseTimeMillis << Math.min(Math.max(retries - 1, 0), maxDoublings);
    }
}
