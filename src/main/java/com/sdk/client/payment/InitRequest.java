package com.sdk.client.payment;

import com.google.gson.annotations.SerializedName;
import com.sdk.device.DeviceIds;
import com.sdk.device.DeviceInfo;

/**
 * A request to initialize the session with the service.
 * <p/>
 * <p/>
 * Notifies the backend of client specific information.
 */
public class InitRequest {

    /**
     * Specifies the collection of device unique identifiers associated with the device.
     */
    @SerializedName("UDIDs")
    private DeviceIds udids;

    /**
     * Mobile device version.
     */
    @SerializedName("DeviceGenerationInfo")
    private String deviceGenerationInfo;

    /**
     * Mobile device language code.
     */
    @SerializedName("DeviceLanguageCode")
    private String deviceLanguageCode;

    /**
     * Mobile device OS version.
     */
    @SerializedName("OSVersion")
    private String osVersion;

    /**
     * The publisher user identifier.
     */
    @SerializedName("PublisherUserId")
    private String publisherUserId;

    /**
     * The publisher sdk version.
     */
    @SerializedName("PublisherSDKVersion")
    private String publisherSdkVersion;

    /**
     * The application build type.
     */
    @SerializedName("BuildType")
    private String buildType;

    /**
     * The identifier for this app.
     */
    @SerializedName("AppId")
    private String appId;

    /**
     * Indicates if the device is hacked.
     */
    @SerializedName("IsHacked")
    private Boolean isHacked;

    /**
     * Whether or not the device is connected to a WiFi network.
     */
    @SerializedName("IsOnWifi")
    private Boolean isOnWifi;

    /**
     * Whether or not the SDK is used.
     */
    @SerializedName("IsUsingSdk")
    private Boolean isUsingSdk;

    /**
     * The previous tracking SessionId for this device if exists.
     */
    @SerializedName("PreviousSessionId")
    private String previousSessionId;

    /**
     * The advertiser tracking enabled mobile device flag.
     */
    @SerializedName("IsAdvertiserTrackingEnabled")
    private Boolean isAdvertiserTrackingEnabled = true;

    /**
     * Indicates if the offer cache is available.
     */
    @SerializedName("IsOfferCacheAvailable")
    private Boolean isOfferCacheAvailable;

    /**
     * The mobile device User Agent used for the Web View.
     */
    @SerializedName("WebViewUserAgent")
    private String webViewUserAgent;

    /**
     * The application language code.
     */
    @SerializedName("AppLanguageCode")
    private String appLanguageCode;

    /**
     * Override flag for disabling backup ads.
     */
    @SerializedName("BackupAdsDisabledOverride")
    private Boolean backupAdsDisabledOverride;

    /**
     * Override flag for disabling caching.
     */
    @SerializedName("CachingDisabledOverride")
    private Boolean cachingDisabledOverride;


    /**
     * Sets whether advertiser tracking is enabled.
     *
     * @param isAdvertiserTrackingEnabled A truthy value if advertiser tracking is enabled.
     */
    public void setIsAdvertiserTrackingEnabled(final Boolean isAdvertiserTrackingEnabled) {
        // Tracking defaults to true until set. Passing null clears it, and Gson then omits the
        // key.
        this.isAdvertiserTrackingEnabled = isAdvertiserTrackingEnabled;
    }

    /**
     * Indicates if the offer cache is available.
     *
     * @param isOfferCacheAvailable A truthy value when cached files are available.
     */
    public void setIsOfferCacheAvailable(final Boolean isOfferCacheAvailable) {
        // A null here leaves the flag out of the serialized request, since Gson drops null fields
        // by default.
        this.isOfferCacheAvailable = isOfferCacheAvailable;
    }

    /**
     * Sets the device unique identifiers.
     *
     * @param udids The device unique identifiers.
     * @throws NullPointerException if {@code udids} is null.
     */
    public void setUdids(final DeviceIds udids) {
        // Only this setter rejects null; every other setter here stores whatever it is given, null
        // included.
        if (udids == null) {
            throw new NullPointerException("UDIDs must not be null");
        }
        this.udids = udids;
    }

    /**
     * Sets the device generation information.
     *
     * @param deviceGenerationInfo The device information.
     */
    public void setDeviceGenerationInfo(final String deviceGenerationInfo) {
        this.deviceGenerationInfo = deviceGenerationInfo;
    }

    /**
     * Sets the device language code.
     *
     * @param deviceLanguageCode The device language code.
     */
    public void setDeviceLanguageCode(final String deviceLanguageCode) {
        this.deviceLanguageCode = deviceLanguageCode;
    }

    /**
     * Sets the device operating system version.
     *
     * @param osVersion The operating system version.
     */
    public void setOsVersion(final String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * Specifies a User identifier used to identify a publisher application user.
     *
     * @param publisherUserId A User identifier.
     */
    public void setPublisherUserId(final String publisherUserId) {
        this.publisherUserId = publisherUserId;
    }

    /**
     * Sets the publisher SDK version.
     *
     * @param publisherSdkVersion The publisher SDK version.
     */
    public void setPublisherSdkVersion(final String publisherSdkVersion) {
        this.publisherSdkVersion = publisherSdkVersion;
    }

    /**
     * Fills the build type from the device information.
     */
    public void fillBuildType() {
        // Reads the value from DeviceInfo at call time rather than taking an argument, so the
        // build type stays unset until this is called.
        buildType = DeviceInfo.getBuildType();
    }

    /**
     * Sets the application identifier of the publisher application.
     *
     * @param appId The identifier for the application.
     */
    public void setAppId(final String appId) {
        this.appId = appId;
    }

    /**
     * Sets the device jailbreak status.
     *
     * @param hacked A truthy value if the device has been jailbroken.
     */
    public void setIsHacked(final Boolean hacked) {
        // Stored as a Boolean, so null stays distinct from false and is dropped from the JSON.
        isHacked = hacked;
    }

    /**
     * Indicates if the device is on a WiFi network.
     *
     * @param isOnWifi A truthy value if the device is connected to a Wi-Fi network.
     */
    public void setIsOnWifi(final Boolean isOnWifi) {
        this.isOnWifi = isOnWifi;
    }

    /**
     * Like the other Boolean flags, an unset value is null and is left out of the request.
     */
    public void setIsUsingSdk(final Boolean usingSdk) {
        isUsingSdk = usingSdk;
    }

    /**
     * Sets the previous tracking session.
     *
     * @param previousSessionId a previous session identifier.
     */
    public void setPreviousSessionId(final String previousSessionId) {
        this.previousSessionId = previousSessionId;
    }

    /**
     * Stored as given, with no check for null or empty.
     */
    public void setWebViewUserAgent(final String webViewUserAgent) {
        this.webViewUserAgent = webViewUserAgent;
    }

    /**
     * Sets the application language code.
     *
     * @param appLanguageCode The application language code.
     */
    public void setAppLanguageCode(final String appLanguageCode) {
        this.appLanguageCode = appLanguageCode;
    }

    /**
     * Sets the backup ads disabled override flag.
     *
     * @param backupAdsDisabledOverride The override flag.
     */
    public void setBackupAdsDisabledOverride(final Boolean backupAdsDisabledOverride) {
        // A null value leaves the override out of the request entirely.
        this.backupAdsDisabledOverride = backupAdsDisabledOverride;
    }

    /**
     * Sets the caching disabled override flag.
     *
     * @param cachingDisabledOverride A truthy value if caching should be disabled.
     */
    public void setCachingDisabledOverride(final Boolean cachingDisabledOverride) {
        // A null value leaves the override out of the request entirely.
        this.cachingDisabledOverride = cachingDisabledOverride;
    }
}
