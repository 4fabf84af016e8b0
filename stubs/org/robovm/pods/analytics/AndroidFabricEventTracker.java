// Stand-in for the RoboPods Android binding of Fabric Answers, AndroidFabricEventTracker
// (org.robovm.pods.analytics, not served by any registry); it hands events on to the Answers kit.
package org.robovm.pods.analytics;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.BaseEvent;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robovm.pods.android.AndroidConfig;

/**
 * Logs each event with Answers: "Content View" as its predefined event, the rest as custom events
 * under their names, with the parameters as attributes.
 */
public class AndroidFabricEventTracker implements EventTracking {
    private final Answers answers = new Answers(AndroidConfig.getApplication());

    @Override
    public void trackEvent(String event, Map<String, ?> data, Map<String, ?> eventData) {
        if ("Content View".equals(event)) {
            Map<String, Object> parameters = new LinkedHashMap<>(data);
            ContentViewEvent contentView = new ContentViewEvent();
            if (parameters.containsKey("contentName")) {
                contentView.setContentName(String.valueOf(parameters.remove("contentName")));
            }
            if (parameters.containsKey("contentType")) {
                contentView.setContentType(String.valueOf(parameters.remove("contentType")));
            }
            if (parameters.containsKey("contentId")) {
                contentView.setContentId(String.valueOf(parameters.remove("contentId")));
            }
            answers.logContentView(putAttributes(contentView, parameters));
        } else {
            answers.logCustom(putAttributes(new CustomEvent(event), data));
        }
    }

    /**
     * Numbers stay numbers; other values are sent as text.
     */
    static <T extends BaseEvent<T>> T putAttributes(T event, Map<String, ?> data) {
        for (Map.Entry<String, ?> entry : data.entrySet()) {
            if (entry.getValue() instanceof Number) {
                event.putAttribute(entry.getKey(), (Number) entry.getValue());
            } else {
                event.putAttribute(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return event;
    }
}
