/*
 * Click handler for the buttons in dialog 7: button 4 accepts, showing dialog 3 and completing the
 * payment, and button 5 declines, reporting a cancel. Each choice is logged to Statistics.
 */
package payment;

import android.view.View;

import app.network.DebugLog;

class ConfirmationButtonListener implements View.OnClickListener {
    final PaymentActivity activity;

    ConfirmationButtonListener(PaymentActivity paymentActivity) {
        activity = paymentActivity;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.dismissDialog(7);
            switch (v.getId()) {
                case 4:
                    activity.showDialog(3);
                    Statistics.logEvent("Payment confirmation accepted", activity.createAnalyticsParams());
                    activity.completePayment();
                    return;
                case 5:
                    // The cancel is reported before either event is logged. A decline records both
                    // a confirmation-declined and a general "Payment declined" event.
                    activity.reportCancel();
                    Statistics.logEvent("Payment confirmation declined", activity.createAnalyticsParams());
                    Statistics.logEvent("Payment declined", activity.createAnalyticsParams());
                    return;
                default:
                    return;
            }
        } catch (Exception ex) {
            // Any failure, including one from dismissDialog, is logged. The activity's current
            // message is then passed back through onMessageUpdate instead of escaping to the click
            // dispatcher.
            DebugLog.logException(ex);
            activity.onMessageUpdate(activity.message);
        }
    }
}
