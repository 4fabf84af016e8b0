/*
 * Intercepts one custom URL in a WebView to show the activity's price dialog and leaves every
 * other URL for the WebView to load.
 */
package payment;

import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.network.DebugLog.Logger;

class TermsWebViewClient extends WebViewClient {
	final PaymentActivity owner;

	TermsWebViewClient(PaymentActivity activity) {
		this.owner = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view,
			String url) {
		Logger.debug("Url: " + url);
		// The match ignores case; the dialog is built with -1 and gets the activity's shared
		// back-key listener.
		if (url.equalsIgnoreCase("fortumo:dialog/terms")) {
			Dialog dialog = this.owner.createPriceDialog(-1);
			dialog.setOnKeyListener(PaymentActivity.backKeyListener);
			dialog.show();
			// True marks the URL as handled, so the WebView does not try to load the custom
			// scheme.
			return true;
		}
		// Returning false lets the WebView load any other URL.
		return false;
	}
}
