/*
 * Settles a JavaScript alert by confirming its JsResult when the dialog's positive button is
 * clicked. The page's script stays blocked until the result is confirmed or cancelled.
 */
package app.network.billing;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertOkListener implements DialogInterface.OnClickListener
{
	//
	// Data
	//
	final JsDialogChromeClient wcc;
	final JsResult result;

	//
	// Construction
	//
	JsAlertOkListener(JsDialogChromeClient wcc, JsResult result)
	{
		this.wcc = wcc;
		this.result = result;
	}

	//
	// DialogInterface.OnClickListener interface
	//
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		result.confirm();  
	}
}
