/*
 * On cancel, asks the payment activity to resume or cancel, then removes dialog 1 so a later
 * showDialog(1) builds it anew.
 */
package payment;

import android.content.DialogInterface;

class PaymentDialogCancelListener implements DialogInterface.OnCancelListener {

    final PaymentActivity activity;
    
    PaymentDialogCancelListener(PaymentActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.resumeOrCancel();
        activity.removeDialog(1);
    }

}
