package app.network;

import android.content.SharedPreferences;

/**
 * Writes a preferences editor to storage.
 */
public class Preferences {
    /**
     * Writes synchronously and returns whether the write succeeded.
     */
    public static boolean commit(SharedPreferences.Editor editor) {
        return editor.commit();
    }
}
