package com.crashlytics.android.answers;

/**
 * An event of a kind that Answers knows, reported under a fixed name with fixed attribute keys
 * beside the custom attributes.
 */
public abstract class PredefinedEvent<T extends PredefinedEvent> extends BaseEvent<T> {
    /**
     * Subclass field initializers run after the BaseEvent constructor has finished.
     */
    final AttributeStore predefinedAttributes = new AttributeStore(this.limits);

    /**
     * Reported as the event's name.
     */
    abstract String getEventName();
}
