/*
 * Drives the payment widget's WebView. It removes loading dialog 0 when a page finishes and hands
 * sms: links to an external activity. On load errors it logs, shows a toast and reports failure to
 * the activity.
 */
package app.network.billing;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import payment.PaymentActivity;
import payment.Statistics;
import app.network.DebugLog;
import app.network.FileUtils;

final class WidgetWebViewClient extends WebViewClient
{
	//
	// Data
	//
	final PaymentActivity activity;

	//
	// Construction
	//
	WidgetWebViewClient(PaymentActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onPageFinished(WebView view, String url)
	{
		activity.removeDialog(0);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		boolean outcome = false;
		// Only sms: URLs are overridden. Returning false lets the WebView load every other URL
		// itself.
		if (url.startsWith("sms:"))
		{
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
			outcome = true;
		}
		return outcome;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		Statistics.logEvent("Widget load failed");
		DebugLog.Internal.error("Received error: " + errorCode + " " + description);
		// The toast text comes from the FileUtils string lookup by key. It is shown before the
		// activity is told of the failure.
		Toast.makeText(view.getContext(), FileUtils.getString(view.getContext(), "fetching_fail_no_data"), Toast.LENGTH_LONG).show();
		this.activity.reportFailure();
	}

	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event)
	{
		DebugLog.Internal.debug("UnhandledKeyEvent!");
	}
}
