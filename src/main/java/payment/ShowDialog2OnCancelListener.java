/*
 * Dialog cancel handler that shows dialog 2.
 */
package payment;

import android.content.DialogInterface;

class ShowDialog2OnCancelListener implements DialogInterface.OnCancelListener {
    final PaymentActivity activity;

    ShowDialog2OnCancelListener(PaymentActivity paymentActivity) {
        activity = paymentActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showDialog(2);
    }
}
