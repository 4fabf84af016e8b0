/*
 * On dialog cancel, has the owning activity report the cancellation, then logs a "Payment
 * canceled" event with the activity's analytics parameters.
 */
package payment;

import android.content.DialogInterface;

class PaymentCancelListener implements DialogInterface.OnCancelListener {
	final PaymentActivity owner;

	PaymentCancelListener(PaymentActivity paymentActivity) {
		owner = paymentActivity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.reportCancel();
		Statistics.logEvent("Payment canceled", owner.createAnalyticsParams());
	}
}
