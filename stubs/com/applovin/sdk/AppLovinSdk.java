// Stand-in for the AppLovin SDK's AppLovinSdk (com.applovin.sdk), the entry point that
// AndroidAppLovinEventTracker reaches by reflection; ad and analytics services are not rebuilt.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static final AppLovinEventService SERVICE = new AppLovinEventService();

    public static AppLovinSdk getInstance(Context context) {
        // A new object per call; AppLovin returns one shared instance.
        return new AppLovinSdk();
    }

    public AppLovinEventService getEventService() {
        return SERVICE;
    }
}
