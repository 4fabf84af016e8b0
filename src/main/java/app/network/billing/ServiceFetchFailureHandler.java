/*
 * Result callback for a ServiceRequest fetch. Success is passed straight to the outer listener. On
 * failure, the listed NetworkException codes are final and forwarded, while other codes and other
 * IOExceptions fall back to the cached XML. The listener is read from the ServiceFetcherListener
 * at call time, so a replacement set through onStatusChanged is used, and a null listener drops
 * the result.
 */
package app.network.billing;

import android.content.Context;

import app.network.DebugLog;
import app.network.NetworkException;
import payment.Statistics;

import java.io.IOException;
import java.util.HashMap;

class ServiceFetchFailureHandler implements ServiceFetcher.FetcherListener {
    final ServiceFetcherListener fetcher;
    final Context context;
    final String serviceName;
    final String xmlName;

    ServiceFetchFailureHandler(ServiceFetcherListener fetcher,
            Context context, String serviceName, String xmlName){
        this.fetcher = fetcher;
        this.context = context;
        this.serviceName = serviceName;
        this.xmlName = xmlName;
    }

    @Override
    public void onServiceFetched(PaymentService service) {
        if (null != fetcher.listener) fetcher.listener.onServiceFetched(service);
    }

    @Override
    public void onFetchFailed(IOException ie) {
        if (ie instanceof NetworkException) {
            NetworkException e = (NetworkException) ie;
            // These codes skip the cache entirely; any other code, for example 4, falls through to
            // the cached load.
            switch (e.getErrorCode()) {
                case -9:
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                case 21:
                case 31:
                case 32:
                case 51:
                case 71:
                case 72:
                    if (null != fetcher.listener) fetcher.listener.onFetchFailed(ie);
                    return;
            }
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Exception", ie.getClass().toString());
            Statistics.logEvent("Fetching failed (not FortumoException)", params);
            DebugLog.Logger.warn("onServiceFetchFailure: "+ie.getClass().toString());
        }
        // The operator info passed here is the one captured when the ServiceFetcherListener was
        // built.
        CachedXmlLoader loader = new CachedXmlLoader(context, serviceName, xmlName, fetcher.settings);
        PaymentService s = null;
        try {
            s = loader.load();
        } catch (NetworkException ne) {
            if (null != fetcher.listener) fetcher.listener.onFetchFailed(ne);
            return;
        }
        // A cached service counts as success. With no cache, the original error is kept only for
        // code -2, and anything else becomes a generic -1 error.
        if (s!=null) {
            if (null != fetcher.listener) fetcher.listener.onServiceFetched(s);
            return;
        } else {
            if (null != fetcher.listener) {
                if (ie instanceof NetworkException &&
                        ((NetworkException) ie).getErrorCode() == -2) {
                    fetcher.listener.onFetchFailed(ie);
                } else {
                    fetcher.listener.onFetchFailed(new NetworkException(true, -1, "Bundle fetch failed"));
                }
            }
        }
    }
}
