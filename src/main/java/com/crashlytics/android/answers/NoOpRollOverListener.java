/*
 * Implements ServiceFetchListener with methods that do nothing, so events, settings and roll-over
 * requests are dropped.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.services.settings.AnalyticsSettingsData;

import java.io.IOException;

class NoOpRollOverListener implements ServiceFetchListener {
    @Override
    public void scheduleTimeBasedRollOverIfNeeded() {
    }

    @Override
    public void cancelTimeBasedFileRollOver() {
    }

    @Override
    public boolean rollFileOver() throws IOException {
        // Reports that no file was rolled over and never throws, despite the declared IOException.
        return false;
    }

    @Override
    public void processEvent(SessionEvent.Entry type) {
    }

    @Override
    public void setAnalyticsSettingsData(AnalyticsSettingsData analyticsSettingsData, String instanceIdentifier) {
    }

    @Override
    public void sendEvents() {
    }

    @Override
    public void deleteAllEvents() {
    }
}
