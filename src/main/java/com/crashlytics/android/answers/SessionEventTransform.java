/*
 * Serializes one event as a UTF-8 JSON object holding its timestamp and type name. putOpt leaves
 * out any null field, so an install event carries only timestamp and type.
 */
package com.crashlytics.android.answers;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Turns an event into the JSON text that is written to the events file; absent parts are left out.
 */
class SessionEventTransform {

    byte[] toBytes(SessionEvent.Entry entry, long timestamp) throws IOException {
        try {
            JSONObject json = new JSONObject();
            json.put("timestamp", timestamp);
            json.put("type", entry.type.name());
            json.putOpt("activity", entry.activity);
            json.putOpt("eventName", entry.eventName);
            json.putOpt("customAttributes", entry.customAttributes == null ? null : new JSONObject(entry.customAttributes));
            json.putOpt("predefinedAttributes", entry.predefinedAttributes == null ? null : new JSONObject(entry.predefinedAttributes));
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            // Wrapped so that callers such as writeEvent handle a single IOException type.
            throw new IOException(e);
        }
    }
}
