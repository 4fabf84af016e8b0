package com.crashlytics.android.answers;

import io.fabric.sdk.android.services.concurrency.internal.RetryState;

import java.util.concurrent.TimeUnit;

/**
 * The gate in front of an upload: open until an attempt fails, then closed for the backoff delay of
 * the failures so far, and for good once the retry policy allows no more; success opens it again.
 */
class HttpRequestAction {
    private RetryState retryState;
    private long retryAfterNanos;

    HttpRequestAction(RetryState retryState) {
        this.retryState = retryState;
    }

    boolean canRetry(long nanos) {
        // Open while no attempt has failed; after that only when the policy allows another retry
        // and the delay has passed. Comparing by subtraction keeps working when the nanosecond
        // clock wraps.
        return retryState.getRetryCount() == 0 || retryState.canRetry() && nanos - retryAfterNanos >= 0;
    }

    void retryLater(long nanos) {
        retryState = retryState.nextRetryState();
        // Counted from the failure: a retry delay of 2000 ms opens the gate 2,000,000,000 ns after
        // nanos.
        retryAfterNanos = nanos + TimeUnit.MILLISECONDS.toNanos(retryState.getRetryDelay());
    }

    void reset() {
        // retryAfterNanos stays, but a retry count of 0 opens the gate anyway.
        retryState = retryState.initialRetryState();
    }
}
