/*
 * Sends event files through an EventFilesSender only when a retry gate allows it; the gate is
 * reset after a successful send and told to retry later after a failed one. create builds that
 * gate from a jittered exponential backoff and a default retry policy.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.services.concurrency.internal.DefaultRetryPolicy;
import io.fabric.sdk.android.services.concurrency.internal.ExponentialBackoff;
import io.fabric.sdk.android.services.concurrency.internal.RetryState;
import io.fabric.sdk.android.services.events.FilesSender;

import java.io.File;
import java.util.List;

class RetryingFilesSender implements FilesSender {
    private final EventFilesSender sender;
    private final HttpRequestAction retryGate;

    public static RetryingFilesSender create(EventFilesSender sender) {
        JitteredBackoff sleeper = new JitteredBackoff(new ExponentialBackoff(1000L, 8), 0.1d);
        DefaultRetryPolicy policy = new DefaultRetryPolicy(5);
        RetryState retryState = new RetryState(sleeper, policy);
        HttpRequestAction requestAction = new HttpRequestAction(retryState);
        return new RetryingFilesSender(sender, requestAction);
    }

    RetryingFilesSender(EventFilesSender sender, HttpRequestAction retryGate) {
        this.sender = sender;
        this.retryGate = retryGate;
    }

    @Override
    public boolean send(List<File> streams) {
        boolean success = false;
        // One timestamp serves both the gate check and the retry scheduling, so any backoff is
        // measured from before the send attempt.
        long beforeNanos = System.nanoTime();
        // When the gate refuses, nothing is sent and false is returned, the same result as a
        // failed send.
        if (this.retryGate.canRetry(beforeNanos)) {
            if (this.sender.send(streams)) {
                success = true;
                // The gate is reset only after a send succeeds.
                this.retryGate.reset();
            } else {
                this.retryGate.retryLater(beforeNanos);
            }
        }
        return success;
    }
}
