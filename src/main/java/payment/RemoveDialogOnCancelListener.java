/*
 * Dialog cancel handler that removes dialog 16 from the activity.
 */
package payment;

import android.content.DialogInterface;

class RemoveDialogOnCancelListener implements DialogInterface.OnCancelListener {
    final PaymentActivity activity;

    RemoveDialogOnCancelListener(PaymentActivity paymentActivity) {
        activity = paymentActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.removeDialog(16);
    }
}
