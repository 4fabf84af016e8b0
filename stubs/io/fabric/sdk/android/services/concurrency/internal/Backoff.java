// Stand-in for the Fabric core's Backoff (io.fabric.sdk.android.services.concurrency.internal, not served by any registry).
package io.fabric.sdk.android.services.concurrency.internal;

/**
 * How long to wait before the next attempt, after the given number of failed ones.
 */
public interface Backoff {
    long getDelayMillis(int retries);
}
