/*
 * Replaces the WebView's own JavaScript alert and confirm dialogs with native AlertDialogs whose
 * button labels come from FileUtils string lookups. Each button and the cancel path gets its own
 * listener holding the JsResult. Every way of closing the dialog therefore settles the result the
 * script is waiting on.
 */
package app.network.billing;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.network.DebugLog;
import app.network.FileUtils;

final class JsDialogChromeClient extends WebChromeClient
{
	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
	{
		DebugLog.Internal.debug("JsAlert: " + message);
		AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());

		dialog.setMessage(message);
		dialog.setPositiveButton(FileUtils.getString(view.getContext(), "ok"),
		new JsAlertOkListener(this,result));
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new JsAlertCancelListener(this,result));
		dialog.create().show();
		// Returning true tells the WebView that the dialog is handled here. The script then waits
		// on the JsResult instead of a default dialog being shown.
		return true;
	}
	
	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
	{
		DebugLog.Internal.debug("JsConfirm: " + message);
		AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());

		dialog.setMessage(message);
		dialog.setPositiveButton(FileUtils.getString(view.getContext(), "yes"),
		new JsConfirmYesListener(this,result));
		dialog.setNegativeButton(FileUtils.getString(view.getContext(), "no"),
		new JsConfirmNoListener(this,result));
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new JsConfirmCancelListener(this,result));
		dialog.create().show();
		return true;
	}
}
