package com.crashlytics.android.answers;

import io.fabric.sdk.android.services.settings.AnalyticsSettingsData;

import java.io.IOException;

/**
 * What the analytics manager does with events: keep them, roll the events file over and send it.
 */
interface ServiceFetchListener {
    void scheduleTimeBasedRollOverIfNeeded();

    void cancelTimeBasedFileRollOver();

    /**
     * False when there was nothing to roll over.
     */
    boolean rollFileOver() throws IOException;

    void processEvent(SessionEvent.Entry type);

    void setAnalyticsSettingsData(AnalyticsSettingsData analyticsSettingsData, String instanceIdentifier);

    void sendEvents();

    /**
     * The working file is rolled over and every file waiting is deleted unsent.
     */
    void deleteAllEvents();
}
