// Stand-in for the Fabric core's AnalyticsSettingsData (io.fabric.sdk.android.services.settings, not served by any registry).
package io.fabric.sdk.android.services.settings;

/**
 * Where analytics events are sent and how often the events file is rolled over for sending.
 */
public class AnalyticsSettingsData {
    public final String analyticsURL;
    public final int flushIntervalSeconds;

    public AnalyticsSettingsData(String analyticsURL, int flushIntervalSeconds) {
        this.analyticsURL = analyticsURL;
        this.flushIntervalSeconds = flushIntervalSeconds;
    }
}
