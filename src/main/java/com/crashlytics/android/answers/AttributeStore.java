package com.crashlytics.android.answers;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event's attributes, kept within its limits: keys and texts are cut to the length limit, null
 * keys and values are dropped, and a new key is dropped once the store is full.
 */
class AttributeStore {
    final Map<String, Object> attributes = new LinkedHashMap<>();
    private final EventLimits limits;

    AttributeStore(EventLimits limits) {
        this.limits = limits;
    }

    void put(String key, String value) {
        // A null key or value drops the attribute, or throws when the limits fail fast.
        if (!limits.isNull(key, "key") && !limits.isNull(value, "value")) {
            // Keys are cut too, so two long keys with the same first maxStringLength characters
            // become one, and the later value replaces the earlier.
            putAttribute(limits.limitStringLength(key), limits.limitStringLength(value));
        }
    }

    void put(String key, Number value) {
        if (!limits.isNull(key, "key") && !limits.isNull(value, "value")) {
            // Numbers are stored as given; only the key is cut.
            putAttribute(limits.limitStringLength(key), value);
        }
    }

    private void putAttribute(String key, Object value) {
        // A key already present is replaced even when the store is full.
        if (!limits.isFullMap(attributes, key)) {
            attributes.put(key, value);
        }
    }

    @Override
    public String toString() {
        return new JSONObject(attributes).toString();
    }
}
