// Stand-in for the Fabric core's PreferenceStore (io.fabric.sdk.android.services.persistence, not served by any registry).
package io.fabric.sdk.android.services.persistence;

import android.content.SharedPreferences;

/**
 * A kit's preferences file.
 */
public interface PreferenceStore {
    SharedPreferences get();

    SharedPreferences.Editor edit();

    /**
     * Writes the editor's changes; true once they are stored.
     */
    boolean save(SharedPreferences.Editor editor);
}
