/*
 * On dialog cancel, lets the activity resume or cancel, then logs a "Purchase canceled" event, but
 * only if the activity holds a message.
 */
package payment;

import android.content.DialogInterface;

import java.util.Hashtable;

class PurchaseCancelListener implements DialogInterface.OnCancelListener {
	final PaymentActivity owner;

	PurchaseCancelListener(PaymentActivity activity) {
		this.owner = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.owner.resumeOrCancel();
		if (this.owner.message != null) {
			Hashtable params = new Hashtable();
			// Seconds since the message was created, truncated by integer division; e.g. 65400 ms
			// elapsed gives "65".
			params.put("time", String
					.valueOf((System.currentTimeMillis() - this.owner.message
							.getCreatedAt()) / 1000L));
			// Any nonzero opt-in status counts as true.
			params.put("Double opt-in", Boolean
					.toString(this.owner.message.getOptinStatus() != 0));
			params.put("service id", this.owner.serviceId);
			Statistics.logEvent("Purchase canceled", params);
		}
	}
}
