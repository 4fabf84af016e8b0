/*
 * Starts a service fetch. onResponse first checks connectivity and reports airplane mode or a
 * missing data connection as failures. Otherwise, while WebWidget.active is set and the device is
 * on mobile data without Wi-Fi, it returns a WebWidget session directly. In all other cases it
 * runs a ServiceRequest whose failures ServiceFetchFailureHandler resolves from the cache.
 */
package app.network.billing;

import android.content.Context;
import android.text.TextUtils;

import app.network.DeviceUtils;
import app.network.NetworkException;
import app.network.ServiceRequest;

public class ServiceFetcherListener implements PaymentCallback {
        private final Context context;
        final DeviceUtils.OperatorInfo settings;
        ServiceFetcher.FetcherListener listener;

        public ServiceFetcherListener(Context context, ServiceFetcher.FetcherListener listener) {
            if (listener==null || context==null) {
                throw new IllegalArgumentException("ServiceFetcherListener cannot be null");
            }
            // Keeps the application context and reads operator info once, so fetches through this
            // instance use the operator found at construction, while checkConnectivity reads it
            // afresh.
            this.context = context.getApplicationContext();
            this.listener= listener;
            this.settings = DeviceUtils.getOperatorInfo(this.context);
        }

        @Override
        public void onStatusChanged(ServiceFetcher.FetcherListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResponse(Context context, String serviceName, String xmlName) {
            // trying to call web service for bundle
            // if unable to get - trying to read from local xml
            try {
                checkConnectivity(context, serviceName);
            } catch (NetworkException e) {
                // The early return happens only when a listener is set; with none, execution
                // continues to the fetch.
                if (null != listener) {
                    listener.onFetchFailed(e);
                    return;
                }
            }
            // This check and the request below use the context argument, not the stored
            // application context.
            if (WebWidget.active && !DeviceUtils.isWifiConnected(context)
                    && DeviceUtils.hasDataConnection(context)) {
                if (null != listener) listener.onServiceFetched(WebWidget.createSession(serviceName, xmlName));
            } else {
            ServiceRequest sr = new ServiceRequest(context);
            sr.execute(new ServiceFetchFailureHandler(this, context, serviceName, xmlName),
                    serviceName, xmlName, settings);
            }
        }

        private void checkConnectivity(Context context, String serviceName)
                throws NetworkException {
            if (DeviceUtils.isAirplaneMode(context)) {
                throw new NetworkException(true, -72, "Airplane mode is enabled.");
            }

            // No stored version means no usable cache. For example, with no data connection and
            // Wi-Fi on, a stored version lets the fetch go ahead, whereas an empty one throws -2.
            boolean cachedXmlUnavailable =
                    TextUtils.isEmpty(CachedXmlLoader.getVersion(context, serviceName,
                            DeviceUtils.getOperatorInfo(context)));

            if (!DeviceUtils.hasDataConnection(context)
                    && (!DeviceUtils.isWifiConnected(context) || cachedXmlUnavailable)) {
                throw new NetworkException(true, -2, "no data connection.");
            }
        }
    }
