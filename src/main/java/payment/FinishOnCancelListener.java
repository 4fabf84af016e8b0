/*
 * Dialog cancel handler that finishes the payment activity.
 */
package payment;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    final PaymentActivity activity;

    FinishOnCancelListener(PaymentActivity paymentActivity) {
        activity = paymentActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
