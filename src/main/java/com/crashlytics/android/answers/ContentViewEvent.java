/*
 * Predefined event named "contentView"; its setters record the content name, type and id under
 * fixed keys in the predefined attributes and return this for chaining.
 */
package com.crashlytics.android.answers;

public class ContentViewEvent extends PredefinedEvent<ContentViewEvent> {
    public ContentViewEvent setContentName(String contentName) {
        predefinedAttributes.put("contentName", contentName);
        return this;
    }

    public ContentViewEvent setContentType(String contentType) {
        predefinedAttributes.put("contentType", contentType);
        return this;
    }

    public ContentViewEvent setContentId(String contentId) {
        predefinedAttributes.put("contentId", contentId);
        return this;
    }

    @Override
    String getEventName() {
        return "contentView";
    }
}
