/*
 * Base for events that carry custom attributes; the self-referencing type parameter lets
 * putAttribute calls chain and return the concrete subclass.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Fabric;

import java.util.Map;

public abstract class BaseEvent<T extends BaseEvent> {
    final EventLimits limits = new EventLimits(20, 100, Fabric.isDebuggable());
    /**
     * Built from this event's own limits, so each event's attributes are held to that event's
     * limits.
     */
    final AttributeStore attributes = new AttributeStore(this.limits);

    public T putAttribute(String key, String value) {
        this.attributes.put(key, value);
        return (T) this;
    }

    public T putAttribute(String key, Number value) {
        this.attributes.put(key, value);
        return (T) this;
    }

    Map<String, Object> getAttributes() {
        // Hands back the store's own map field, not a copy.
        return this.attributes.attributes;
    }
}
