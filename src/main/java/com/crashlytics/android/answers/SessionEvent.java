package com.crashlytics.android.answers;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The events of an analytics session: the steps of the activity lifecycle, the first launch, and
 * the events that the app logs.
 */
final class SessionEvent {

    enum Type {
        START, RESUME, PAUSE, STOP, INSTALL, CUSTOM, PREDEFINED
    }

    private SessionEvent() {
    }

    static Entry lifecycleEventBuilder(Type type, Activity activity) {
        Entry entry = new Entry(type);
        // Only the class name is kept, not the activity.
        entry.activity = activity.getClass().getName();
        return entry;
    }

    static Entry installEventBuilder() {
        return new Entry(Type.INSTALL);
    }

    static Entry customEventBuilder(CustomEvent event) {
        Entry entry = new Entry(Type.CUSTOM);
        entry.eventName = event.getEventName();
        // Copied so that changes made to the event after logging do not reach the queued entry.
        entry.customAttributes = new LinkedHashMap<>(event.getAttributes());
        return entry;
    }

    static Entry predefinedEventBuilder(PredefinedEvent<?> event) {
        Entry entry = new Entry(Type.PREDEFINED);
        entry.eventName = event.getEventName();
        entry.customAttributes = new LinkedHashMap<>(event.getAttributes());
        // The predefined attributes are copied as well, apart from the custom ones.
        entry.predefinedAttributes = new LinkedHashMap<>(event.predefinedAttributes.attributes);
        return entry;
    }

    /**
     * What one event records; the attributes are copied when it is made, and the time is added
     * when it is written.
     */
    static final class Entry {
        final Type type;
        String activity;
        String eventName;
        Map<String, Object> customAttributes;
        Map<String, Object> predefinedAttributes;

        Entry(Type type) {
            this.type = type;
        }
    }
}
