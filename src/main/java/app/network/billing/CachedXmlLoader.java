/*
 * Loads a previously cached service XML from internal storage at
 * files/<service>/<operator>/<country>/ under a fixed file name, with operator and country taken
 * from the OperatorInfo given at construction. Per-service state lives in the private preferences
 * file under the key bundle_version_<service>_<operator>_<country>. getVersion and setVersion hold
 * the cached version string there, and lock sets the same key plus _locked, which load checks
 * before touching the file. The lock flag is never cleared here.
 */
package app.network.billing;

import android.content.Context;
import android.content.SharedPreferences;

import app.network.DebugLog;
import app.network.DeviceUtils;
import app.network.NetworkException;
import app.network.Preferences;
import app.network.ServiceInfoXmlParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CachedXmlLoader {
    private final Context context;
    private final String serviceName;
    private final String xmlName;
    private final String operatorId;
    private final String countryId;
    
    public CachedXmlLoader(Context context, String serviceName, String xmlName, DeviceUtils.OperatorInfo opInfo) {
        this.context = context;
        this.serviceName = serviceName;
        this.xmlName = xmlName;
        operatorId = opInfo.getOperatorId();
        countryId = opInfo.getCountryId();
    }

    public PaymentService load() throws NetworkException {
        // A locked entry fails with error code 4 before the file is looked at, the same code used
        // for a missing or unreadable file.
        checkNotLocked();

        String filename = context.getFilesDir().getAbsolutePath() + File.separator + serviceName
                + File.separator + operatorId
                + File.separator + countryId
                + File.separator + "FortumoService.xml";
        // The path is built from the operator and country captured at construction, so a loader
        // made before a network change still reads the old operator's cache.
        File file = new File(filename);

        if (!file.exists() || !file.canRead()) {
            throw new NetworkException(true, 4, "no cached xml available");
        }

        DebugLog.Logger.info("Trying to load small XML from cache file " + file.getAbsolutePath()
                + " ...");

        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
            DebugLog.log("got ServiceInfo from small XML.");
        } catch (FileNotFoundException e) {
            throw new NetworkException(true, 4, "cached xml not found");
        }
        ServiceInfoXmlParser parser = new ServiceInfoXmlParser(context, serviceName, xmlName);

        PaymentService s = null;
        // Only NetworkException is passed on. Any other IOException is dropped and the method
        // returns null, which callers treat as no service.
        try {
            s = parser.parse(fis);
        } catch (IOException e) {
            if(e instanceof NetworkException) {
                throw (NetworkException) e;
            }
        }

        return s == null? null : s;
    }

    private void checkNotLocked() throws NetworkException {
        SharedPreferences prefs = context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
        boolean locked = prefs.getBoolean("bundle_version_" + serviceName + "_" + operatorId + "_" + countryId + "_locked", false);

        if (locked) {
            throw new NetworkException(true, 4,
                    "service xml locked");
        }
    }

    public static String getVersion(Context context, String serviceName, DeviceUtils.OperatorInfo opInfo) {
        // An empty string means no version was stored; ServiceFetcherListener uses that to decide
        // whether a cache can be relied on when offline.
        SharedPreferences prefs = context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
        String version = prefs.getString("bundle_version_" + serviceName + "_" +
                opInfo.getOperatorId() + "_" +
                opInfo.getCountryId(), "");
        return version;
    }

    public static void setVersion(Context context, String serviceName, DeviceUtils.OperatorInfo opInfo, String version) {
        SharedPreferences prefs = context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("bundle_version_" + serviceName + "_" + opInfo.getOperatorId() + "_" + opInfo.getCountryId(), version);
        Preferences.commit(editor);
    }

    /**
     * Returns false only if writing the flag throws.
     */
    public boolean lock() {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE).edit();
            editor.putBoolean("bundle_version_" + serviceName + "_" + operatorId + "_" + countryId + "_locked", true);
            Preferences.commit(editor);
            return true;
        } catch (Exception e) {
            DebugLog.error("Unexpected exception:", e);
            return false;
        }
    }
}
