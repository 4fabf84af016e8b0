/*
 * Click handler that finishes the payment activity whatever view was clicked.
 */
package payment;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
    final PaymentActivity activity;

    FinishOnClickListener(PaymentActivity paymentActivity) {
        activity = paymentActivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
