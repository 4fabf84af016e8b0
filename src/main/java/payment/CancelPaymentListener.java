/*
 * Cancel handler for a payment dialog: cancelling reports the cancellation to the activity first,
 * then logs a "Payment canceled" event with the activity's analytics parameters.
 */
package payment;

import android.content.DialogInterface;

class CancelPaymentListener implements DialogInterface.OnCancelListener {
    final PaymentActivity activity;

    CancelPaymentListener(PaymentActivity paymentActivity) {
        activity = paymentActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.reportCancel();
        Statistics.logEvent("Payment canceled", activity.createAnalyticsParams());
    }
}
