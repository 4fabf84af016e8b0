/*
 * Loads a PaymentService from a bundled service XML, looked up first under the base path's xml
 * folder and then in the app assets, and parsed with BigXmlServiceParser. A lock file named after
 * the service in app internal storage marks the service as unusable. While that file exists, load
 * returns null without reading anything, and failed parses create it through lock. Nothing in this
 * class removes the file.
 */
package app.network.billing;

import android.content.Context;

import app.network.BigXmlServiceParser;
import app.network.DebugLog;
import app.network.DeviceUtils;
import app.network.FileUtils;
import app.network.NetworkException;
import payment.Statistics;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class BigXmlLoader {
    private final Context context;
    private final String serviceName;
    private final String xmlName;
    private final File lockFile;

    public BigXmlLoader(Context context, String serviceName, String xmlName) {
        this.context = context;
        this.serviceName = serviceName;
        this.xmlName = xmlName;
        lockFile = context.getFileStreamPath(serviceName+".lock");
    }

    public PaymentService load(DeviceUtils.OperatorInfo opInfo) throws NetworkException {
        InputStream bigXmlInputStream = null;
        PaymentService s = null;
        try {
            if(lockFile.exists()) {
                DebugLog.Logger.warn("BigXmlHandler: XML is locked, can't getServiceInfoFromBigXml.");

                return s;
            }
            bigXmlInputStream = openStream();
            if (bigXmlInputStream == null) {
                DebugLog.Logger.warn("Big XML not found");
                throw new NetworkException(true, 4, "Big XML not available", false);
            }

            BigXmlServiceParser parser = new BigXmlServiceParser(context, serviceName, xmlName, opInfo);
            s= parser.parse(bigXmlInputStream);

            DebugLog.log("got ServiceInfo from big XML.");
        }  catch (NetworkException ne) {
            // A NetworkException creates the lock only when it asks for it and is rethrown
            // unchanged. Any other exception always locks and is rethrown as error code -1.
            if (ne.shouldLock()) {
                lock();
            }
            throw ne;
        } catch (Exception e) {
            DebugLog.Logger.error("Exception while offline xml parsing occured:", e);
            lock();
            throw new NetworkException(false, -1,
                    "Unknown error while offline xml parsing occured.");
        } finally {
            // Runs on every exit, including the early locked return where the stream is still
            // null, which closeStream tolerates.
            closeStream(bigXmlInputStream);
        }
        return s;
    }

    private InputStream openStream() {
        InputStream bigXmlInputStream = null;
        if(null == bigXmlInputStream) {
            String fileName = FileUtils.getBasePath()+"xml/"+serviceName+".xml";
            DebugLog.Logger.info("Trying to load big XML from "+fileName);
            bigXmlInputStream = FileUtils.openFile(context, fileName);
        }
        if (null == bigXmlInputStream) {
            DebugLog.Logger.info("Trying to load big XML from assets/"+serviceName+".xml");
            // Asset lookup failures are swallowed, so a missing asset just yields null, which load
            // turns into the not-available error.
            try {
                bigXmlInputStream = context.getAssets().open(serviceName+".xml");
            } catch (Exception ex) { }
        }
        return bigXmlInputStream;
    }

    private void closeStream(InputStream bigXmlInputStream) {
        try {
            if(bigXmlInputStream != null){
                bigXmlInputStream.close();
            }
        } catch (IOException e) {
            DebugLog.warn("Error while closing input stream.", e);
        }
    }

    public boolean lock() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("service id", serviceName);
        Statistics.logEvent("Big XML locked", params);

        // The statistics event is logged before the file is created. True means only that no
        // exception was thrown; createNewFile returning false for an existing file still gives
        // true.
        try {
            //set cache file to lock this service
            lockFile.createNewFile();
            return true;
        } catch (Exception e) {
            DebugLog.error("Unexpected exception:", e);
        }
        return false;
    }
}
