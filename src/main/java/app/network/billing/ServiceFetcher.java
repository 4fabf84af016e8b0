/*
 * Fetches the payment service for a service id and user id and reports it to the FetcherListener
 * that onStatusChanged must have set first. In airplane mode, onResponse fails at once with code
 * -72. When WebWidget is active, the device is on mobile data with a SIM card and is not an
 * emulator, it builds a session locally. Otherwise it starts a ServiceRequest with the carrier's
 * operator info.
 */
package app.network.billing;

import android.content.Context;

import app.network.DebugLog;
import app.network.DeviceUtils;
import app.network.NetworkException;
import app.network.ServiceRequest;

import java.io.IOException;

public class ServiceFetcher implements PaymentCallback {
    FetcherListener listener;

    @Override
    public void onStatusChanged(FetcherListener callback) {
        this.listener = callback;
    }

    @Override
    public void onResponse(Context context, String serviceId, String userId) {
        // With no listener, nothing is fetched and the call is only logged.
        if (listener == null) {
            DebugLog.logger.warn("ServiceFetcher without listener!");
        } else if (DeviceUtils.isAirplaneMode(context)) {
            this.listener.onFetchFailed(new NetworkException(true, -72, "Airplane mode is enabled."));
        } else if (WebWidget.active && !DeviceUtils.isWifiConnected(context) && DeviceUtils.hasSimCard(context) && !DeviceUtils.isEmulator()) {
            this.listener.onServiceFetched(WebWidget.createSession(serviceId, userId));
        } else {
            DeviceUtils.OperatorInfo operatorInfo = DeviceUtils.getOperatorInfo(context);
            // The operator info is passed to execute and also stored in FallbackFetchListener,
            // together with this fetcher, the context and both ids.
            new ServiceRequest(context).execute(new FallbackFetchListener(this, context, serviceId, userId, operatorInfo), serviceId, userId, operatorInfo);
        }
    }

    public interface FetcherListener {
        void onServiceFetched(PaymentService service);

        void onFetchFailed(IOException exception);
    }
}
