package com.crashlytics.android.answers;

import android.app.Application;

import io.fabric.sdk.android.services.settings.AnalyticsSettingsData;

/**
 * The Answers kit: logs the app's events and the activity lifecycle of its session, and on the
 * first launch an install event. Events go to the URL in the system property
 * "answers.analytics.url", by default a collector on this machine.
 */
public class Answers {
    static final String ANALYTICS_URL_PROPERTY = "answers.analytics.url";
    /**
     * Used only when the system property is unset.
     */
    static final String DEFAULT_ANALYTICS_URL = "http://localhost:8089/answers/events";
    /**
     * Events are rolled over and sent 600 s (10 minutes) after the first event since the last
     * roll.
     */
    static final int FLUSH_INTERVAL_SECONDS = 600;

    final Price analyticsManager;

    public Answers(Application application) {
        analyticsManager = new Price(application);
        // Must come before any event: it queues the setup on the manager's single thread, so the
        // events queued after it, the install event among them, reach the enabled strategy.
        analyticsManager.setAnalyticsSettingsData(new AnalyticsSettingsData(
                System.getProperty(ANALYTICS_URL_PROPERTY, DEFAULT_ANALYTICS_URL), FLUSH_INTERVAL_SECONDS),
                application.getPackageName());
        application.registerActivityLifecycleCallbacks(new SessionLifecycleCallbacks(analyticsManager,
                new SessionMonitor(analyticsManager::onBackground)));
        AnalyticsLaunchStore launchStore = AnalyticsLaunchStore.create(application);
        // The flag is set right after, so the install event goes out once while the launch store
        // keeps it.
        if (!launchStore.wasAnalyticsLaunched()) {
            analyticsManager.onInstall();
            launchStore.setAnalyticsLaunched();
        }
    }

    public void logCustom(CustomEvent event) {
        analyticsManager.onCustom(event);
    }

    public void logContentView(ContentViewEvent event) {
        analyticsManager.onPredefined(event);
    }
}
