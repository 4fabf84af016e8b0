/*
 * Stops the bridge's WebView loading and detaches both its chrome client and its view client, so
 * no further page or JavaScript callbacks reach them.
 */
package app.network.billing;

class WebViewCleanupTask implements Runnable {

	//
	// Data
	//
	final WebWidget.JsBridge host;

	//
	// Construction
	//
	WebViewCleanupTask(WebWidget.JsBridge host)
	{
		this.host = host;
	}

	//
	// Runnable interface
	//
	@Override
	public void run()
	{
		host.view.stopLoading();
		host.view.setWebChromeClient(null);
		host.view.setWebViewClient(null);
	}
}
