/*
 * Click handler for the buttons in dialog 2, which is dismissed first. Button 4 pays, going to
 * dialog 7 when confirmation text or HTML exists and otherwise showing dialog 3 and completing.
 * Button 5 declines, button 6 opens dialog 4, button 7 opens dialog 6, and button 11 reports
 * success. Ids 5 and 6 are also logged to Statistics.
 */
package payment;

import android.text.TextUtils;
import android.view.View;

import app.network.DebugLog;

class PaymentDialogListener implements View.OnClickListener {
    final PaymentActivity activity;

    PaymentDialogListener(PaymentActivity paymentActivity) {
        activity = paymentActivity;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.dismissDialog(2);
            switch (v.getId()) {
                case 4:
                    if (TextUtils.isEmpty(activity.service.getConfirmationText()) && TextUtils.isEmpty(activity.service.getConfirmationHtml())) {
                        activity.showDialog(3);
                        activity.completePayment();
                        return;
                    } else {
                        activity.showDialog(7);
                        return;
                    }
                case 5:
                    // Here the decline is logged before the cancel is reported, the reverse of
                    // ConfirmationButtonListener.
                    Statistics.logEvent("Payment declined", activity.createAnalyticsParams());
                    activity.reportCancel();
                    return;
                case 6:
                    activity.showDialog(4);
                    Statistics.logEvent("Payment info clicked", activity.createAnalyticsParams());
                    return;
                case 7:
                    activity.showDialog(6);
                    return;
                // Reports success directly, without completePayment.
                case 11:
                    activity.reportSuccess();
                    return;
                default:
                    return;
            }
        } catch (Exception ex) {
            // Failures are logged, and the activity's current message is passed back through
            // onMessageUpdate instead of propagating.
            DebugLog.logException(ex);
            activity.onMessageUpdate(activity.message);
        }
    }
}
