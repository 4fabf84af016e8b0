// Stand-in for the ad SDK core's AppLogger (com.adsdk, not served by any registry); ad services are not rebuilt.
package com.adsdk.logging;

public final class AppLogger {
    private static final AppLogger instance = new AppLogger();

    public static AppLogger getInstance() {
        return instance;
    }

    public static void error(String message, Throwable error) {
        android.util.Log.e("adsdk", message, error);
    }
}
