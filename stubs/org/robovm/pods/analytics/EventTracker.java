// Stand-in for the RoboPods cross-platform layer's EventTracker (org.robovm.pods.analytics, not served by any registry).
package org.robovm.pods.analytics;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records analytics events. An event's data object is turned into maps: its fields, static ones
 * aside, go into the event data under their names with their values; those that are not transient
 * also go into the parameters, under the name that EventParameterName gives or their own name, as
 * numbers, booleans and strings as they are and other values as text. Null values are left out.
 */
public abstract class EventTracker implements EventTracking {

    /**
     * A tracker that passes each event to all of trackers.
     */
    public static EventTracker with(EventTracker... trackers) {
        final List<EventTracker> all = Arrays.asList(trackers.clone());
        return new EventTracker() {
            @Override
            public void trackEvent(String event, Map<String, ?> data, Map<String, ?> eventData) {
                for (EventTracker tracker : all) {
                    tracker.trackEvent(event, data, eventData);
                }
            }
        };
    }

    public void trackEvent(String event) {
        trackEvent(event, Collections.emptyMap(), Collections.emptyMap());
    }

    public void trackEvent(String event, Object data) {
        Map<String, Object> parameters = new LinkedHashMap<>();
        Map<String, Object> eventData = new LinkedHashMap<>();
        if (data instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                String key = String.valueOf(entry.getKey());
                put(parameters, eventData, key, key, entry.getValue(), true);
            }
        } else if (data != null) {
            for (Class<?> cls = data.getClass(); cls != Object.class; cls = cls.getSuperclass()) {
                for (Field field : cls.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value;
                    try {
                        value = field.get(data);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                    EventParameterName name = field.getAnnotation(EventParameterName.class);
                    put(parameters, eventData, field.getName(), name != null ? name.value() : field.getName(), value,
                            !Modifier.isTransient(modifiers));
                }
            }
        }
        trackEvent(event, parameters, eventData);
    }

    private static void put(Map<String, Object> parameters, Map<String, Object> eventData, String key, String parameterName,
                            Object value, boolean parameter) {
        if (value == null) {
            return;
        }
        eventData.put(key, value);
        if (parameter) {
            parameters.put(parameterName, value instanceof Number || value instanceof Boolean || value instanceof String ? value : String.valueOf(value));
        }
    }
}
