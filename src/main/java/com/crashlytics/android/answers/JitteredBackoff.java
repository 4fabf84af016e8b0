package com.crashlytics.android.answers;

import io.fabric.sdk.android.services.concurrency.internal.Backoff;

import java.util.Random;

/**
 * The delay of another backoff, moved at random by up to the jitter fraction either way, so that
 * many devices do not retry at the same moment.
 */
class JitteredBackoff implements Backoff {
    private final Backoff backoff;
    private final double jitterPercent;
    private final Random random = new Random();

    JitteredBackoff(Backoff backoff, double jitterPercent) {
        this.backoff = backoff;
        this.jitterPercent = jitterPercent;
    }

    @Override
    public long getDelayMillis(int retries) {
        // nextDouble is in [0, 1), so the factor lies in [1 - j, 1 + j): with j 0.1 and a delay of
        // 1000 ms the result is 900 to 1099 ms.
        double factor = 1 + jitterPercent * (2 * random.nextDouble() - 1);
        return (long) (backoff.getDelayMillis(retries) * factor);
    }
}
