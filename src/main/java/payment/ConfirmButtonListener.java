/*
 * Click handler for the buttons in dialog 5: button 4 moves toward payment and button 5 opens
 * dialog 4. Any other id only closes dialog 5.
 */
package payment;

import android.text.TextUtils;
import android.view.View;

class ConfirmButtonListener implements View.OnClickListener {
    final PaymentActivity activity;

    ConfirmButtonListener(PaymentActivity paymentActivity) {
        activity = paymentActivity;
    }

    @Override
    public void onClick(View v) {
        // Dialog 5 is dismissed before any branch, so every button closes it, even one whose id
        // matches no case.
        activity.dismissDialog(5);
        switch (v.getId()) {
            case 4:
                // Unlike PaymentButtonListener, the mode check comes before the confirmation
                // check. With a response and mode 4, dialog 1 is shown even when confirmation text
                // or HTML exists. Otherwise an empty confirmation shows dialog 3 and completes the
                // payment at once, and a non-empty one shows dialog 7.
                if (activity.response == null || activity.service.getPaymentMode() != 4) {
                    if (TextUtils.isEmpty(activity.service.getConfirmationText()) && TextUtils.isEmpty(activity.service.getConfirmationHtml())) {
                        activity.showDialog(3);
                        activity.completePayment();
                        return;
                    } else {
                        activity.showDialog(7);
                        return;
                    }
                } else {
                    activity.showDialog(1);
                    return;
                }
            case 5:
                activity.showDialog(4);
                return;
            default:
                return;
        }
    }
}
