/*
 * Dialog cancel handler that shows the dialog whose id was given at construction.
 */
package payment;

import android.content.DialogInterface;

class ShowDialogOnCancelListener implements DialogInterface.OnCancelListener {
    final int dialogId;
    final PaymentActivity activity;

    ShowDialogOnCancelListener(PaymentActivity paymentActivity, int i) {
        activity = paymentActivity;
        dialogId = i;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showDialog(dialogId);
    }
}
