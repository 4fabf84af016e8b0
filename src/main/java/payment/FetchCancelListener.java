/*
 * When a dialog is canceled, tells the payment activity to report the cancellation, then logs a
 * statistics event for it.
 */
package payment;

import android.content.DialogInterface;

class FetchCancelListener implements DialogInterface.OnCancelListener {

    final PaymentActivity activity;
    
    FetchCancelListener(PaymentActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCancel( DialogInterface dialog ) {
        activity.reportCancel();
        Statistics.logEvent("Fetching canceled");
    }

}
