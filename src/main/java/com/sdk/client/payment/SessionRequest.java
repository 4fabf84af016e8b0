/*
 * Wraps one Session, which Gson writes under the JSON key Session.
 */
package com.sdk.client.payment;

import com.google.gson.annotations.SerializedName;

public class SessionRequest {

    @SerializedName("Session")
    private Session session;

    public void setSession(Session newSession) {
        session = newSession;
    }
}
