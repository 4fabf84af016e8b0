package com.sdk.client.payment;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The response to the session request.
 */
public class SessionResponse {

    /**
     * The tracking {@code Session} for a client application.
     */
    @SerializedName("Session")
    private Session session;

    /**
     * The API device identifier.
     */
    @SerializedName("ApiDeviceId")
    private String apiDeviceId;

    /**
     * Indicates if the AFPP offerwall is enabled.
     */
    @SerializedName("IsAfppOfferwallEnabled")
    private Boolean isAfppOfferwallEnabled;

    /**
     * The list of rule violations for the tracking session.
     */
    @SerializedName("Violations")
    private List<Object> violations = null;

    /**
     * The messages returned by the service.
     */
    @SerializedName("Messages")
    private List<Object> messages = null;

    /**
     * The log data returned by the service.
     */
    @SerializedName("Log")
    private List<Object> log = null;

    /**
     * Indicates if backup ads are enabled. Defaults to true.
     */
    @SerializedName("IsBackupAdsEnabled")
    private Boolean isBackupAdsEnabled = true;

    /**
     * Indicates if the client application should replace the webview user agent. Defaults to true.
     */
    @SerializedName("ReplaceWebViewUserAgent")
    private Boolean replaceWebViewUserAgent = true;

    /**
     * Indicates if there are unredeemed payouts. Defaults to true.
     */
    @SerializedName("HasUnredeemedPayouts")
    private Boolean hasUnredeemedPayouts = true;

    @SerializedName("IsCurrencyEnabled")
    private Boolean isCurrencyEnabled;

    /**
     * The caching frequency.
     */
    @SerializedName("CachingFrequency")
    private Integer cachingFrequency;

    /**
     * The minimum free space to leave on the device when caching offers.
     */
    @SerializedName("FreeSpaceMin")
    private Integer freeSpaceMin;

    /**
     * Indicates if the AFPP offerwall is enabled.
     *
     * @return True if the AFPP offerwall is enabled, false otherwise.
     */
    public boolean isAfppOfferwallEnabled() {
        // A missing value reads as false.
        return Boolean.TRUE.equals(isAfppOfferwallEnabled);
    }

    /**
     * Gets the API device identifier.
     *
     * @return A {@code String} containing the API device ID.
     */
    public String getApiDeviceId() {
        return apiDeviceId;
    }

    /**
     * Gets the session identifier for the tracking session.
     *
     * @return A {@code String} containing the session identifier, or null if there is no session.
     */
    public String getSessionId() {
        // Returns null when the response had no Session object.
        return session == null ? null : session.getSessionId();
    }

    /**
     * Gets the tracking session.
     *
     * @return The {@code Session} representing the tracking session.
     */
    public Session getSession() {
        return session;
    }

    /**
     * Gets whether or not the publisher app is currency enabled
     * @return The value if set or true otherwise.
     */
    public Boolean isCurrencyEnabled() {
        // Treats a missing value as enabled.
        return isCurrencyEnabled == null ? true : isCurrencyEnabled;
    }

    /**
     * Gets the caching frequency.
     * @return The caching frequency if set or 0 otherwise.
     */
    public int getCachingFrequency() {
        // A missing frequency reads as 0.
        return cachingFrequency == null ? 0 : cachingFrequency;
    }

    /**
     * Gets the minimum free space to leave available
     * @return The value if set or null otherwise.
     */
    public Integer getFreeSpaceMin() {
        return freeSpaceMin;
    }

    /**
     * Indicates whether or not backup ads are enabled
     * @return Whether or not backup ads are enabled.
     */
    public boolean isBackupAdsEnabled() {
        // Defaults to true, but an explicit JSON null overwrites the default, and unboxing then
        // throws.
        return isBackupAdsEnabled;
    }

    public boolean isReplaceWebViewUserAgent() {
        // Unboxes with no null check, unlike hasUnredeemedPayouts, so an explicit null throws
        // here.
        return replaceWebViewUserAgent;
    }

    public boolean hasUnredeemedPayouts() {
        // Treats a missing or null value as true.
        return hasUnredeemedPayouts == null ? true : hasUnredeemedPayouts;
    }
}
