/*
 * Answers a JavaScript confirm() with false by cancelling its JsResult when the dialog is
 * cancelled rather than closed by a button.
 */
package app.network.billing;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmCancelListener implements DialogInterface.OnCancelListener
{
	//
	// Data
	//
	final JsDialogChromeClient wcc;
	final JsResult result;

	//
	// Construction
	//
	JsConfirmCancelListener(JsDialogChromeClient wcc, JsResult result)
	{
		this.wcc = wcc;
		this.result = result;
	}

	//
	// DialogInterface.OnCancelListener interface
	//
	@Override
	public void onCancel(DialogInterface dialog)
	{
		result.cancel();
	}
}
