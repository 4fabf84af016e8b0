// Stand-in for the ad SDK core's ErrorLogger (com.adsdk, not served by any registry); ad services are not rebuilt.
package com.adsdk.core.util;

public final class ErrorLogger {
    public static void error(String message, Throwable error) {
        android.util.Log.e("adsdk", message, error);
    }
}
