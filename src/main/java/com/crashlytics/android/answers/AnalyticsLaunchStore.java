/*
 * Remembers in a persistent preference store whether analytics has been launched: create backs it
 * with the "settings" preferences, setAnalyticsLaunched saves a true flag, and
 * wasAnalyticsLaunched reads that flag back.
 */
package com.crashlytics.android.answers;

import android.annotation.SuppressLint;
import android.content.Context;

import io.fabric.sdk.android.services.persistence.PreferenceStore;
import io.fabric.sdk.android.services.persistence.PreferenceStoreImpl;

class AnalyticsLaunchStore {
    private final PreferenceStore preferenceStore;

    public static AnalyticsLaunchStore create(Context context) {
        return new AnalyticsLaunchStore(new PreferenceStoreImpl(context, "settings"));
    }

    AnalyticsLaunchStore(PreferenceStore preferenceStore) {
        this.preferenceStore = preferenceStore;
    }

    @SuppressLint({"CommitPrefEdits"})
    public void setAnalyticsLaunched() {
        // Only ever writes true under "analytics_launched"; nothing here clears the flag once it
        // is saved.
        this.preferenceStore.save(this.preferenceStore.edit().putBoolean("analytics_launched", true));
    }

    @SuppressLint({"CommitPrefEdits"})
    public boolean wasAnalyticsLaunched() {
        // Yields false when the flag has never been saved, such as on a fresh install.
        return this.preferenceStore.get().getBoolean("analytics_launched", false);
    }
}
