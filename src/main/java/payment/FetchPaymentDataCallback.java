/*
 * Logs a success or failure statistics event for a payment data fetch and ends the statistics
 * session for the stored context either way; the fetched service and the exception are not used.
 */
package payment;

import android.content.Context;

import java.io.IOException;

import app.network.billing.PaymentService;
import app.network.billing.ServiceFetcher;

final class FetchPaymentDataCallback implements ServiceFetcher.FetcherListener {

    final Context context;
    
    FetchPaymentDataCallback( Context context ) {
        this.context = context;
    }
    
    @Override
    public void onServiceFetched(PaymentService service) {
        Statistics.logEvent("fetchPaymentDataSuccess");
        Statistics.endSession( context );
    }

    @Override
    public void onFetchFailed(IOException e) {
        Statistics.logEvent("fetchPaymentDataFailure");
        Statistics.endSession( context );
    }

}
