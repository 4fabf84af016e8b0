// Stand-in for the Fabric core's PreferenceStoreImpl (io.fabric.sdk.android.services.persistence, not served by any registry).
package io.fabric.sdk.android.services.persistence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The private SharedPreferences file of the given name.
 */
public class PreferenceStoreImpl implements PreferenceStore {
    private final SharedPreferences preferences;

    public PreferenceStoreImpl(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public SharedPreferences get() {
        return preferences;
    }

    @Override
    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    @Override
    public boolean save(SharedPreferences.Editor editor) {
        // Commits synchronously; Fabric's applies asynchronously, returning true.
        return editor.commit();
    }
}
