package com.jalbevio.commons.util;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.ads.AdSupport;
import com.jalbevio.commons.server.firebase.FirebaseCloudFunctions;
import com.jalbevio.commons.server.firebase.FirebaseDataResponse;
import com.jalbevio.commons.storage.SecurePreferences;
import com.jalbevio.commons.storage.StorageManager;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robovm.pods.Callback1;

/**
 * Install tracker for acquired users.
 */
public final class AppInstallTracker {

  private static final String TAG = AppInstallTracker.class.getSimpleName();

  private static final String TRACKED_KEY = "appInstallTracked";
  private static final String ATTRIBUTED_NETWORK_KEY = "appUserAttributedToNetwork";

  private static AppInstallTracker instance;

  private Configuration configuration;

  private AppInstallTracker() {
    // Prevent instantiation.
  }

  public static AppInstallTracker getInstance() {
    if (instance == null) {
      instance = new AppInstallTracker();
    }
    return instance;
  }

  public void setConfiguration(Configuration configuration) {
    this.configuration = configuration;
  }

  /**
   * Tracks the app install. Does nothing if the install has been tracked already or the platform is not supported.
   */
  public void trackInstall() {
    // Only iOS and Android are tracked; desktop and other backends return before any storage or
    // network access.
    if (Gdx.app.getType() != Application.ApplicationType.iOS && Gdx.app.getType() != Application.ApplicationType.Android) {
      /* Skip tracking if the platform is not supported. */
      return;
    }
    if (configuration == null) {
      Debug.log(TAG, "No install tracking without configuration!");
      return;
    }
    // The tracked flag is stored only after a successful server response, so a failed post is
    // retried on the next call.
    if (hasTracked()) {
      /* We got our tracking response already. */
      return;
    }
    final TrackingData data = new TrackingData(configuration.networks);
    data.setAndroidReferrer(AdSupport.getAndroidReferrer());

    String adId = AdSupport.getAdvertisingId();
    String androidId = AdSupport.getAndroidId();
    // Either identifier is enough to post right away; verify() later decides whether the data fits
    // the current platform.
    if (adId != null || androidId != null) {
      data.setAdId(adId);
      data.setAndroidId(androidId);
      trackInstall(data);
    } else {
      // With ad tracking limited and no identifier known, nothing is posted and a later call
      // starts over.
      if (!AdSupport.isAdTrackingLimited()) {
        AdSupport.fetchAdvertisingId(new Callback1() {
          @Override
          public void invoke(Object obj) {
            AdSupport.AdvertisingData adData = (AdSupport.AdvertisingData) obj;
            data.setAdId(adData.advertisingId);
            data.setAndroidId(adData.androidId);
            // Called again with the fetched identifiers; if both are null, verify() rejects the
            // data.
            trackInstall(data);
          }
        });
      }
    }
  }

  private void trackInstall(final TrackingData data) {
    if (!data.verify()) {
      Debug.err(TAG, "Failed to track install: Missing required tracking data!");
      return;
    }
    FirebaseCloudFunctions.getInstance().postFunction("trackInstall", data, TrackingResponse.class, new FirebaseDataResponse() {
      @Override
      public void onResponse(Object obj, Throwable t) {
        TrackingResponse response = (TrackingResponse) obj;
        if (t == null) {
          Debug.log(TAG, "Install successfully tracked!");
          SecurePreferences prefs = StorageManager.getInstance().getPreferences();
          prefs.putBoolean(TRACKED_KEY, true);
          // A null network means the install was tracked without attribution, so isUserAcquired()
          // stays false.
          if (response.attributedNetwork != null) {
            /* User has been attributed to a network! */
            prefs.putString(ATTRIBUTED_NETWORK_KEY, response.attributedNetwork);
          }
          // Flushed once, after both keys are written, so the flag and the network are persisted
          // together.
          prefs.flush();
        } else {
          Debug.err(TAG, "Failed to track install: " + t.getMessage());
          t.printStackTrace();
        }
      }
    });
  }

  /**
   * Checks if this app installation has been tracked already.
   *
   * @return {@code true} if the installation has been tracked, {@code false} otherwise.
   */
  public boolean hasTracked() {
    return StorageManager.getInstance().getPreferences().getBoolean(TRACKED_KEY);
  }

  /**
   * Checks if this user has been attributed to a network.
   *
   * @return {@code true} if the user has been attributed to a network, {@code false} otherwise.
   */
  public boolean isUserAcquired() {
    // Acquisition depends only on whether a network name was stored, not on its value.
    return StorageManager.getInstance().getPreferences().getString(ATTRIBUTED_NETWORK_KEY) != null;
  }

  /**
   * Configuration containing the available networks.
   */
  public static class Configuration {

    private List<Map<String, String>> networks = new ArrayList<Map<String, String>>();

    /**
     * Adds a network with the given properties.
     *
     * @param network   The name of the network.
     * @param keyValues The network properties as key-value pairs or empty for no properties.
     * @return Self-reference.
     */
    public Configuration addNetwork(String network, String... keyValues) {
      Map<String, String> properties = new HashMap<String, String>();
      // An odd-length or null array adds the network with no properties instead of failing;
      // "a","1","b" gives an empty map.
      if (keyValues != null && keyValues.length % 2 == 0) {
        for (int i = 0; i < keyValues.length; i += 2) {
          properties.put(keyValues[i], keyValues[i + 1]);
        }
      }
      return addNetwork(network, properties);
    }

    /**
     * Adds a network with the given properties.
     *
     * @param network    The name of the network.
     * @param properties The network properties or empty for no properties.
     * @return Self-reference.
     */
    public Configuration addNetwork(String network, Map<String, String> properties) {
      // The caller's map is modified and kept, and a "name" entry in it is overwritten by the
      // network name.
      properties.put("name", network);
      networks.add(properties);
      return this;
    }

  }

  /**
   * Tracking data for a install event.
   */
  static class TrackingData {

    private final String bundleId;
    private final List<Map<String, String>> networks;
    private final String platform;

    private String iosAdId;
    private String androidId;
    private String androidAdId;
    private String androidReferrer;

    public TrackingData(List<Map<String, String>> networks) {
      bundleId = CommonsConfig.getInstance().getPackageName();
      // The configuration's list is shared, not copied, so networks added later still appear in
      // this data.
      this.networks = networks;
      platform = Gdx.app.getType().name();
    }

    public void setAdId(String id) {
      // The identifier goes to the field of the running platform; on any other platform it is
      // dropped.
      if (Gdx.app.getType() == Application.ApplicationType.iOS) {
        iosAdId = id;
      } else if (Gdx.app.getType() == Application.ApplicationType.Android) {
        androidAdId = id;
      }
    }

    public void setAndroidId(String id) {
      androidId = id;
    }

    public void setAndroidReferrer(String referrer) {
      androidReferrer = referrer;
    }

    public boolean verify() {
      if (Gdx.app.getType() == Application.ApplicationType.iOS) {
        return bundleId != null && networks != null && iosAdId != null;
      } else if (Gdx.app.getType() == Application.ApplicationType.Android) {
        // Android accepts the ad id or the Android id; iOS requires its ad id.
        return bundleId != null && networks != null && (androidAdId != null || androidId != null);
      } else {
        return false;
      }
    }

  }

  /**
   * Response from the server once an install has been tracked.
   */
  static class TrackingResponse {

    public String attributedNetwork;

    private TrackingResponse() {
    }

  }

}
