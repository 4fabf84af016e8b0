package com.crashlytics.android.answers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.services.settings.AnalyticsSettingsData;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The analytics session: hands each event to the current strategy on a thread of its own. Events
 * are dropped until the settings have set up the events files and the sender.
 */
class Price {
    private final Context context;
    /**
     * One thread runs every strategy call in the order given, so neither strategy nor the listener
     * needs a lock.
     */
    final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Drops every event until the setup below succeeds.
     */
    private ServiceFetchListener strategy = new NoOpRollOverListener();

    Price(Context context) {
        this.context = context;
    }

    /**
     * Without the events files analytics stays off.
     */
    void setAnalyticsSettingsData(AnalyticsSettingsData settings, String instanceIdentifier) {
        executor.execute(() -> {
            try {
                ServiceFetchListener enabled = new EnabledRollOverListener(executor,
                        new FilesManagerProvider(context, context::getFilesDir).createFilesManager());
                enabled.setAnalyticsSettingsData(settings, instanceIdentifier);
                // Replaced only once the files and the sender are ready.
                strategy = enabled;
            } catch (IOException e) {
                // The no-op strategy stays, so events are dropped from here on.
                Log.e("Answers", "Failed to set up the events files; analytics is off", e);
            }
        });
    }

    void onLifecycle(Activity activity, SessionEvent.Type type) {
        process(SessionEvent.lifecycleEventBuilder(type, activity));
    }

    void onInstall() {
        process(SessionEvent.installEventBuilder());
    }

    void onCustom(CustomEvent event) {
        process(SessionEvent.customEventBuilder(event));
    }

    void onPredefined(PredefinedEvent<?> event) {
        process(SessionEvent.predefinedEventBuilder(event));
    }

    /**
     * The app went to the background: the events so far are rolled over and sent at once.
     */
    void onBackground() {
        executor.execute(() -> {
            // Cancelled first so that the timed roll over does not fire again for the events sent
            // here.
            strategy.cancelTimeBasedFileRollOver();
            try {
                strategy.rollFileOver();
            } catch (IOException e) {
                Log.e("Answers", "Failed to roll over events file", e);
            }
            // Sent even when the roll over failed.
            strategy.sendEvents();
        });
    }

    private void process(SessionEvent.Entry entry) {
        // The entry is built, and its attributes copied, on the caller's thread; later changes to
        // the event do not reach it.
        executor.execute(() -> strategy.processEvent(entry));
    }
}
