// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served by Maven Central): the message's
// data are the string extras of the delivering Intent; "google.message_id" is the message id.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String MESSAGE_ID = "google.message_id";
    private final Map<String, String> data = new HashMap<>();
    private final String messageId;

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.")) {
                data.put(key, (String) value);
            }
        }
        messageId = bundle.getString(MESSAGE_ID);
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }
}
