/*
 * Click handler for the buttons in dialog 4: button 4 moves toward payment and button 6 opens
 * dialog 5. Dialog 4 is dismissed whichever view was clicked.
 */
package payment;

import android.text.TextUtils;
import android.view.View;

class PaymentButtonListener implements View.OnClickListener {
    final PaymentActivity activity;

    PaymentButtonListener(PaymentActivity paymentActivity) {
        activity = paymentActivity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissDialog(4);
        switch (v.getId()) {
            case 4:
                // The confirmation check comes before the mode check, the reverse of
                // ConfirmButtonListener. Any confirmation text or HTML always shows dialog 7.
                // Without one, a response with mode 4 shows dialog 1, and any other case shows
                // dialog 3 and completes the payment.
                if (TextUtils.isEmpty(activity.service.getConfirmationText()) && TextUtils.isEmpty(activity.service.getConfirmationHtml())) {
                    if (activity.response != null && activity.service.getPaymentMode() == 4) {
                        activity.showDialog(1);
                        return;
                    } else {
                        activity.showDialog(3);
                        activity.completePayment();
                        return;
                    }
                } else {
                    activity.showDialog(7);
                    return;
                }
            case 6:
                activity.showDialog(5);
                return;
            default:
                return;
        }
    }
}
