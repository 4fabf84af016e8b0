/*
 * Reads device facts from Android system services: the operator split into mcc and mnc, a device
 * id, a per-app user id hashed from that id, and the connection state. The device id falls back to
 * a random id kept in shared preferences, so it stays the same across calls. Every connection
 * check goes through activeNetwork, so a network that exists but is not connected counts as
 * "none".
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * What the SDK asks about the device: its ids, SIM operator and connectivity.
 */
public class DeviceUtils {

    /**
     * The SIM operator as mcc (3 digits) and mnc; an empty operator gives 0 and empty texts.
     */
    public static class OperatorInfo {
        private final String mcc;
        private final String mnc;

        OperatorInfo(String operator) {
            operator = operator == null ? "" : operator;
            // "310260" gives mcc "310" and mnc "260"; "310" gives an empty mnc; "31" leaves both
            // empty.
            mcc = operator.length() >= 3 ? operator.substring(0, 3) : "";
            mnc = operator.length() > 3 ? operator.substring(3) : "";
        }

        public int getMcc() {
            // Empty or non-numeric text gives 0, and leading zeros are lost: mnc "01" gives 1,
            // while getMncText keeps "01".
            return toInt(mcc);
        }

        public int getMnc() {
            return toInt(mnc);
        }

        public String getMccText() {
            return mcc;
        }

        public String getMncText() {
            return mnc;
        }

        /** Operator folder of the cached service XML: mcc and mnc together. */
        public String getOperatorId() {
            // For example "310" and "260" give "310260".
            return mcc + mnc;
        }

        /** Country folder of the cached service XML: the mcc. */
        public String getCountryId() {
            return mcc;
        }

        private static int toInt(String digits) {
            try {
                return Integer.parseInt(digits);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    public static OperatorInfo getOperatorInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        // When the SIM operator is empty, the network operator is used instead; a missing
        // TelephonyManager gives an empty operator.
        if (TextUtils.isEmpty(operator) && tm != null) {
            operator = tm.getNetworkOperator();
        }
        return new OperatorInfo(operator);
    }

    /** The Android id, or an id made once for this install when the device gives none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            SharedPreferences prefs = context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
            id = prefs.getString("device_id", null);
            if (id == null) {
                // 32 hex characters from a random UUID with its dashes removed; saving it makes
                // later calls return the same id.
                id = UUID.randomUUID().toString().replace("-", "");
                Preferences.commit(prefs.edit().putString("device_id", id));
            }
        }
        return id;
    }

    /** The user is this device within this app. */
    public static String getUserId(Context context) {
        // MD5 of the device id followed by the package name, printed in hex; BigInteger drops
        // leading zeros, so the result can be shorter than 32 characters.
        return HashUtil.hash(getDeviceId(context) + context.getPackageName()).toString(16);
    }

    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager or a SecurityException from a missing permission ends in
            // the catch below and gives null.
            return tm.getLine1Number();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected is treated like no network.
        return info != null && info.isConnected() ? info : null;
    }

    /** "wifi", "mobile" or "none". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return "none";
        }
        // Any connected type that is not Wi-Fi, ethernet for example, reports "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static boolean isWifiConnected(Context context) {
        return "wifi".equals(getNetworkType(context));
    }

    public static boolean hasDataConnection(Context context) {
        // Only one network is active, so this is false while Wi-Fi is the active network, even if
        // mobile data is on too.
        return "mobile".equals(getNetworkType(context));
    }

    public static boolean hasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only a READY SIM counts; an absent or locked SIM gives false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Large and extra-large screens count as tablets.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("sdk");
    }

    public static boolean isAirplaneMode(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
}
