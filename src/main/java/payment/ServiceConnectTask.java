/*
 * Background step started by PaymentServiceConnection that prepares the fetch. It creates a
 * serviceFetcher if none exists, reporting failure when that fails. For product type 1 with a
 * name, it asks the service whether the product was already bought, and if so it clears fetching
 * and stops. Otherwise it posts FetchStartTask to the UI thread.
 */
package payment;

import android.text.TextUtils;

import app.network.DebugLog;

class ServiceConnectTask implements Runnable {
    final PaymentServiceConnection connection;

    ServiceConnectTask(PaymentServiceConnection paymentServiceConnection) {
        connection = paymentServiceConnection;
    }

    @Override
    public void run() {
        if (connection.activity.serviceFetcher == null && !connection.activity.startServiceFetch()) {
            DebugLog.Logger.debug("no serviceFetcher created!");
            connection.activity.reportFailure();
        }
        // A non-consumable check that returns true ends the task, so FetchStartTask is never
        // posted. Type 1 without a product name skips the check.
        if (connection.activity.productType == 1 && !TextUtils.isEmpty(connection.activity.productName)) {
            DebugLog.Logger.debug("Checking if non-consumable was already purchased");
            if (connection.activity.paymentService.isNonConsumablePurchased(connection.activity.productName, connection.activity.serviceId, connection.activity.appSecret)) {
                connection.activity.fetching = false;
                return;
            }
        }
        // Posting to the UI thread lets FetchStartTask touch activity state and call onResponse
        // from the main thread.
        connection.activity.runOnUiThread(new FetchStartTask(this));
    }
}
