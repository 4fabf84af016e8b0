/*
 * When the payment widget dialog is cancelled, blanks its WebView and starts a server verification
 * of the payment. Dialog 0 is shown while a WidgetPaymentListener waits for the result.
 */
package app.network.billing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import payment.PaymentActivity;
import app.network.DatabaseHelper;
import app.network.DebugLog;
import app.network.PaymentRecord;

final class WidgetCancelListener implements DialogInterface.OnCancelListener
{
	//
	// Data
	//
	final WebWidget.WidgetHolder state;
	final PaymentActivity activity;
	final Message payment;

	//
	// Construction
	//
	WidgetCancelListener(WebWidget.WidgetHolder state, PaymentActivity activity, Message payment)
	{
		this.state = state;
		this.activity = activity;
		this.payment = payment;
	}
	
	//
	// OnCancelListener interface
	//
	@Override
	public void onCancel(DialogInterface arg0)
	{
		// A non-null processor means a verification is already running, so a repeated cancel does
		// nothing. WidgetPaymentListener clears the processor when the verification finishes.
		if (state.processor == null)
		{
			try
			{
				// Looks the WebView up by id 1 in the dialog. Any failure here is only logged, and
				// verification still starts.
				WebView wv = (WebView)((Dialog)arg0).findViewById(1);
				wv.setWebChromeClient(null);
				wv.setWebViewClient(null);
				wv.loadUrl("about:blank");
			}
			catch (Exception e)
			{
				DebugLog.logError("Widget.onCancel", e);
			}

			activity.showDialog(0);
			state.db = DatabaseHelper.getInstance(activity.getApplicationContext());
			state.processor = new PaymentRecord(activity, state.db.openDatabase());
			state.processor.verify(payment, new WidgetPaymentListener(this), false, 1, true);
		}
	}
}
