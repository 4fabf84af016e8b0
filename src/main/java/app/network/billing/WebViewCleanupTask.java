package app.network.billing;

class WebViewCleanupTask implements Runnable {

	//
	// Data
	//
	final Widget.JsBridge host;

	//
	// Construction
	//
	WebViewCleanupTask(Widget.JsBridge host)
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
