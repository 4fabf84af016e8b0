/*
 * Event whose name is supplied by the caller and whose custom attributes come from BaseEvent.
 */
package com.crashlytics.android.answers;

public class CustomEvent extends BaseEvent<CustomEvent> {
    private final String eventName;

    public CustomEvent(String eventName) {
        // A null name fails at construction; any other name goes through limitStringLength before
        // it is stored.
        if (eventName == null) {
            throw new NullPointerException("eventName must not be null");
        }
        this.eventName = this.limits.limitStringLength(eventName);
    }

    String getEventName() {
        return this.eventName;
    }

    @Override
    public String toString() {
        // Renders the stored name and the attribute store for logging.
        return "{eventName:\"" + this.eventName + "\", customAttributes:" + this.attributes + "}";
    }
}
