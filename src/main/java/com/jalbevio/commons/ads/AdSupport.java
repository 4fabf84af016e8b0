/*
 * Collects device advertising identifiers on a background thread and keeps them in one static
 * AdvertisingData record, which the static getters read. fetchAdvertisingId picks a path by the
 * libGDX application type. On iOS and Android it looks up platform classes by name at run time, so
 * none of them is needed to compile or load this class. Desktop gets a fixed id. The getters
 * return null or false until a fetch has written the record. receiveReferrer fills the referrer
 * field separately from an Android intent.
 */
package com.jalbevio.commons.ads;

import com.jalbevio.commons.util.Debug;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.robovm.pods.Callback1;

public final class AdSupport {
    /**
     * Mutable holder handed to fetch callbacks; it is the same shared instance the getters read.
     */
    public static class AdvertisingData {
        public String advertisingId;
        public boolean limitAdTracking;
        public String androidId;
        public String androidReferrer;
        private void reset() {
            advertisingId = null;
            limitAdTracking = false;
            androidId = null;
        }
    }
    private static final AdvertisingData advertisingData = new AdvertisingData();
    public static String getAdvertisingId() {
        return advertisingData.advertisingId;
    }
    public static boolean isAdTrackingLimited() {
        return advertisingData.limitAdTracking;
    }
    // Android Only
    public static String getAndroidId() {
        return advertisingData.androidId;
    }
    public static String getAndroidReferrer() {
        return advertisingData.androidReferrer;
    }
    /**
     * Starts a fetch with no callback; results show up only through the static getters once the
     * thread finishes.
     */
    public static void fetchAdvertisingId() {
        fetchAdvertisingId(null);
    }
    /**
     * Returns at once. The lookup runs on a new thread, and the callback, if given, runs on that
     * thread even when every lookup failed. Application types other than iOS, Android and Desktop
     * leave the record untouched.
     */
    public static void fetchAdvertisingId(final Callback1<AdvertisingData> callback) {
        new Thread(() -> {
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                try {
                    getIOSAdId(advertisingData);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                if (advertisingData.advertisingId != null) {
                    Debug.log("Fetched advertising id: " + advertisingData.advertisingId);
                } else {
                    Debug.err("Failed to fetch advertising id!");
                }
            } else if (Gdx.app.getType() == Application.ApplicationType.Android) {
                try {
                    getAndroidAdId(advertisingData);
                } catch (Throwable t) {
                    t.printStackTrace();
                    // The Android id is read only when the advertising-id lookup throws; a
                    // successful lookup with tracking limited leaves advertisingId null and
                    // androidId unfetched.
                    try {
                        getAndroidId(advertisingData);
                    } catch (Throwable t2) {
                        t2.printStackTrace();
                    }
                }
                if (advertisingData.advertisingId != null) {
                    Debug.log("Fetched advertising id: " + advertisingData.advertisingId);
                } else if (advertisingData.androidId != null) {
                    Debug.log("Fetched android id: " + advertisingData.androidId);
                } else {
                    Debug.err("Failed to fetch advertising id!");
                }
            } else if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                // Desktop gets a fixed marker string; limitAdTracking keeps its previous value.
                advertisingData.advertisingId = "DESKTOP_CLIENT";
            }
            if (callback != null) {
                callback.invoke(advertisingData);
            }
        }).start();
    }
    /**
     * limitAdTracking is the negation of the tracking-enabled flag, and the id is read only when
     * tracking is enabled. Any reflection failure propagates to the caller's catch.
     */
    private static void getIOSAdId(AdvertisingData advertisingData) throws Exception {
        // code executed by reflection (robovm)
        final Class managerClass = Class.forName("org.robovm.apple.adsupport.ASIdentifierManager");
        final Class uuidClass = Class.forName("org.robovm.apple.foundation.NSUUID");
        final Object sharedManager = managerClass.getDeclaredMethod("getSharedManager").invoke(null);
        final boolean limit = !(Boolean)managerClass.getDeclaredMethod("isAdvertisingTrackingEnabled").invoke(sharedManager);
        advertisingData.limitAdTracking = limit;
        if (!limit) {
            final Object adIdentifier = managerClass.getDeclaredMethod("getAdvertisingIdentifier").invoke(sharedManager);
            advertisingData.advertisingId = (String) uuidClass.getDeclaredMethod("asString").invoke(adIdentifier);
        }
    }
    private static void getAndroidAdId(AdvertisingData advertisingData) throws Exception {
        final Object launchActivity = getLaunchActivity();

        final Class adIdsClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        final Class contextClass = Class.forName("android.content.Context");
        final Object info = adIdsClass.getDeclaredMethod("getAdvertisingIdInfo", contextClass).invoke(null, launchActivity);
        // A null limit flag counts as not limited, so the id is still read.
        final Boolean limit = (Boolean)info.getClass().getDeclaredMethod("isLimitAdTrackingEnabled").invoke(info);
        advertisingData.limitAdTracking =  limit != null && limit;
        if (!advertisingData.limitAdTracking) {
            advertisingData.advertisingId = (String)info.getClass().getDeclaredMethod("getId").invoke(info);
        }
    }
    /**
     * Reads Settings.Secure android_id through the launch activity's ContentResolver.
     */
    private static void getAndroidId(AdvertisingData advertisingData) throws Exception {
        final Object launchActivity = getLaunchActivity();

        final Class contextClass = Class.forName("android.content.Context");
        final Class resClass = Class.forName("android.content.ContentResolver");
        final Class secureClass = Class.forName("android.provider.Settings$Secure");
        final Object resolver = contextClass.getDeclaredMethod("getContentResolver").invoke(launchActivity);
        advertisingData.androidId = (String)secureClass.getDeclaredMethod("getString", resClass, String.class).invoke(null, resolver, "android_id");
    }
    private static Object getLaunchActivity() throws Exception {
        final Class configClass = Class.forName("org.robovm.pods.android.AndroidConfig");
        return configClass.getDeclaredMethod("getLaunchActivity").invoke(null);
    }
    /**
     * Takes the intent as a plain Object so no Android type is needed here. The referrer extra is
     * stored URL-decoded, e.g. utm_source%3Dx becomes utm_source=x. A missing extra keeps the
     * previous referrer; a null intent throws inside the try and only prints a trace.
     */
    public static void receiveReferrer(Object intent) {
        try {
            final Class intentClass = intent.getClass();
            final String referrer = (String)intentClass.getDeclaredMethod("getStringExtra", String.class).invoke(intent, "referrer");
            if (referrer != null) {
                try {
                    advertisingData.androidReferrer = URLDecoder.decode(referrer, "UTF-8");
                    Debug.log("Received Android referrer: " + advertisingData.androidReferrer);
                } catch (UnsupportedEncodingException e) {
                    // So what?
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
