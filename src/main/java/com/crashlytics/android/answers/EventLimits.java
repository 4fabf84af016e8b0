package com.crashlytics.android.answers;

import android.util.Log;

import java.util.Locale;
import java.util.Map;

/**
 * The limits of one event: how many attributes it holds and how long its names and texts may be.
 * What breaks them is dropped with a warning; a debuggable app fails at once instead.
 */
class EventLimits {
    final int maxNumAttributes;
    final int maxStringLength;
    final boolean failFast;

    EventLimits(int maxNumAttributes, int maxStringLength, boolean failFast) {
        this.maxNumAttributes = maxNumAttributes;
        this.maxStringLength = maxStringLength;
        this.failFast = failFast;
    }

    String limitStringLength(String value) {
        // With a limit of 100, a 150-character text keeps its first 100 characters.
        return value.length() > maxStringLength ? value.substring(0, maxStringLength) : value;
    }

    boolean isNull(Object object, String paramName) {
        if (object == null) {
            fail(paramName + " must not be null");
            return true;
        }
        return false;
    }

    /**
     * True when the map holds the most attributes allowed and key is a new one.
     */
    boolean isFullMap(Map<String, Object> map, String key) {
        // A key already in the map may still be replaced when the map is full.
        if (map.size() >= maxNumAttributes && !map.containsKey(key)) {
            fail(String.format(Locale.US, "Limit of %d attributes reached, skipping attribute %s", maxNumAttributes, key));
            return true;
        }
        return false;
    }

    private void fail(String message) {
        if (failFast) {
            // Failing fast throws; otherwise the warning is logged and the caller drops the
            // attribute.
            throw new IllegalArgumentException(message);
        }
        Log.w("Answers", "Invalid event attribute: " + message);
    }
}
