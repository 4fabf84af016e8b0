package com.sdk.client.payment;

import com.google.gson.annotations.SerializedName;

/**
 * A tracking session, identified by its session identifier.
 */
public class Session {

    /**
     * The unique identifier for a tracking session.
     */
    @SerializedName("SessionId")
    private String sessionId;

    /**
     * Gets the unique identifier for a tracking session.
     *
     * @return A {@code String} containing the unique identifier for the session.
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Sets the unique identifier for a tracking session.
     *
     * @param newValue A {@code String} containing the new session identifier.
     */
    public void setSessionId(String newValue) {
        // Accepts null, which equals treats as a valid state.
        sessionId = newValue;
    }


    @Override
    public boolean equals(Object obj) {
        // Two sessions are equal when both ids are null, or when the ids match by value.
        return obj != null && obj instanceof Session ? getSessionId() == null ? ((Session) obj).getSessionId() == null : sessionId.equals(((Session) obj).getSessionId()) : false;
    }
}
