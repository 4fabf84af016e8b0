package com.sdk.device;

import android.os.Build;

/**
 * Facts about the device's system.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * The type of the system build, such as "user" or "userdebug".
     */
    public static String getBuildType() {
        // Comes from the system build, so it is the same on every call.
        return Build.TYPE;
    }
}
