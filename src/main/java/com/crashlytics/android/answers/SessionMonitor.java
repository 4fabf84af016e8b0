package com.crashlytics.android.answers;

/**
 * Counts the app's resumed activities; when none is left the app has gone to the background, and
 * the events so far are flushed. Called on the main thread.
 */
class SessionMonitor {
    private final Runnable onBackground;
    private int resumedActivities;

    SessionMonitor(Runnable onBackground) {
        this.onBackground = onBackground;
    }

    void onResume() {
        resumedActivities++;
    }

    /**
     * An activity resumed before the monitor was registered counts as well.
     */
    void onPause() {
        // Clamped to 0 so that a pause without a counted resume does not leave the count negative.
        if (--resumedActivities <= 0) {
            resumedActivities = 0;
            onBackground.run();
        }
    }
}
