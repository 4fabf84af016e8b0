package app.network.billing;

import android.content.Context;

/**
 * Callback interface for payment service events.
 *
 */
public interface PaymentCallback {
    /**
     *  This callback method is called during service operations when a service has some status changes.
     * @param newStatus New status of the service.
     */
    public void onStatusChanged(ServiceFetcher.FetcherListener newStatus);
    /**
     * Receives the message text together with the service id it belongs to.
     */
    public void onResponse(Context context, String message, String serviceId);
}
