package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.services.events.FilesSender;
import io.fabric.sdk.android.services.settings.AnalyticsSettingsData;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Keeps events in the events files and sends them to the endpoint of the settings: the working
 * file is rolled over once the flush interval has passed since the first event after the last roll,
 * and the files waiting are then sent. Runs on the analytics manager's thread.
 */
class EnabledRollOverListener implements ServiceFetchListener {
    private final ScheduledExecutorService executor;
    private final PaymentProcessor filesManager;
    private FilesSender filesSender;
    private int rolloverIntervalSeconds;
    private ScheduledFuture<?> rollOver;

    EnabledRollOverListener(ScheduledExecutorService executor, PaymentProcessor filesManager) {
        this.executor = executor;
        this.filesManager = filesManager;
    }

    @Override
    public void setAnalyticsSettingsData(AnalyticsSettingsData analyticsSettingsData, String instanceIdentifier) {
        // A new sender, with fresh retry state, is made each time the settings come.
        filesSender = RetryingFilesSender.create(new EventFilesSender(analyticsSettingsData.analyticsURL, instanceIdentifier));
        rolloverIntervalSeconds = analyticsSettingsData.flushIntervalSeconds;
    }

    @Override
    public void processEvent(SessionEvent.Entry type) {
        try {
            filesManager.writeEvent(type);
        } catch (IOException e) {
            Log.e("Answers", "Failed to write event", e);
        }
        scheduleTimeBasedRollOverIfNeeded();
    }

    @Override
    public void scheduleTimeBasedRollOverIfNeeded() {
        // At most one timed roll over is pending; an interval of 0 or less turns it off.
        if (rollOver == null && rolloverIntervalSeconds > 0) {
            rollOver = executor.schedule(() -> {
                // Cleared first so that the next event schedules the next roll over.
                rollOver = null;
                try {
                    rollFileOver();
                } catch (IOException e) {
                    Log.e("Answers", "Failed to roll over events file", e);
                }
                // Sent even when the roll over failed, so files already waiting still go.
                sendEvents();
            }, rolloverIntervalSeconds, TimeUnit.SECONDS);
        }
    }

    @Override
    public void cancelTimeBasedFileRollOver() {
        if (rollOver != null) {
            // false lets a roll over already running finish.
            rollOver.cancel(false);
            rollOver = null;
        }
    }

    @Override
    public boolean rollFileOver() throws IOException {
        return filesManager.rollFileOver();
    }

    /**
     * The files stay when the endpoint refuses them or the sender is backing off.
     */
    @Override
    public void sendEvents() {
        List<File> files = filesManager.getBatchOfFilesToSend();
        // An empty batch makes no request.
        if (!files.isEmpty() && filesSender.send(files)) {
            // Deleted only after a successful send; otherwise they wait for the next one.
            filesManager.deleteFiles(files);
        }
    }

    @Override
    public void deleteAllEvents() {
        try {
            // The working file is rolled over first so that its events are deleted with the rest.
            rollFileOver();
        } catch (IOException e) {
            Log.e("Answers", "Failed to roll over events file", e);
        }
        filesManager.deleteFiles(filesManager.getBatchOfFilesToSend());
    }
}
