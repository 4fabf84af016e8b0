/*
 * Shows the activity's processing message at this index in the dialog's view with id 1, then asks
 * the activity to schedule the next index, so each run advances one message.
 */
package payment;

import android.app.Dialog;
import android.widget.TextView;

class MessageRotator implements Runnable {
	final int index;
	final PaymentActivity owner;
	final Dialog d;

	MessageRotator(PaymentActivity activity, Dialog dialog,
			int index) {
		this.owner = activity;
		this.d = dialog;
		this.index = index;
	}

	@Override
	public void run() {
		// The chain stops once the dialog is dismissed or every message has been shown.
		if ((this.d.isShowing())
				&& (this.index < this.owner.processingMessages.length)) {
			TextView textView = (TextView) this.d
					.findViewById(1);
			textView.setText(this.owner.processingMessages[this.index]);
			this.owner.scheduleProcessingText(this.d, this.index + 1);
		}
	}
}
