package com.sdk.device;

import android.content.Context;
import android.provider.Settings;

import com.google.gson.annotations.SerializedName;

/**
 * The identifiers of this device sent with a session request.
 */
public class DeviceIds {

    @SerializedName("AndroidId")
    private final String androidId;

    public DeviceIds(Context context) {
        // Read once here; Gson writes it as "AndroidId" in the session request.
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
