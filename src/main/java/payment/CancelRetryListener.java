/*
 * Turns the cancel of a dialog into showing another dialog: dialog 1 when the activity has a
 * service and a response and the payment mode is 4, otherwise dialog 2.
 */
package payment;

import android.content.DialogInterface;

class CancelRetryListener implements DialogInterface.OnCancelListener {
    final PaymentActivity activity;

    CancelRetryListener(PaymentActivity paymentActivity) {
        activity = paymentActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The null checks come first, so getPaymentMode is read only once service is known to be
        // non-null.
        if (activity.service == null || activity.response == null || activity.service.getPaymentMode() != 4) {
            activity.showDialog(2);
        } else {
            activity.showDialog(1);
        }
    }
}
