/*
 * Wraps a service fetch so that a failed network fetch falls back to locally stored service XML
 * before it reports failure. A successful fetch is passed unchanged to the owner's listener. On
 * failure, a listed set of NetworkException codes is passed straight through. Any other failure
 * first tries a cached per-service bundle, then a larger offline XML.
 */
package app.network.billing;

import android.content.Context;

import payment.Statistics;
import app.network.DebugLog;
import app.network.DeviceUtils;
import app.network.NetworkException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class FallbackFetchListener implements ServiceFetcher.FetcherListener
{
	//
	// Data
	//
	final Context context;
	final String serviceId;
	final String serviceUrl;
	final DeviceUtils.OperatorInfo listener;
	final ServiceFetcher owner;

	//
	// Construction
	//
	FallbackFetchListener(ServiceFetcher owner, Context context, String serviceId, String serviceUrl, DeviceUtils.OperatorInfo listener)
	{
		this.owner = owner;
		this.context = context;
		this.serviceId = serviceId;
		this.serviceUrl = serviceUrl;
		this.listener = listener;
	}

	//
	// ServiceFetcher.FetcherListener interface
	//
	@Override
	public void onServiceFetched(final PaymentService service)
	{
		if (owner.listener != null)
		{
			owner.listener.onServiceFetched(service);
		}
	}

	@Override
	public void onFetchFailed(IOException error)
	{
		PaymentService service;

		// With no owner listener there is nobody to report to, so none of the fallback loading is
		// attempted.
		if (owner.listener == null)
		{
			return;
		}
		if (error instanceof NetworkException)
		{
			switch (((NetworkException)error).getErrorCode())
			{
			// These codes are reported as they are, with no fallback. Any other NetworkException
			// code falls through to the stored bundle below.
			case -9:
			case 1:
			case 2:
			case 3:
			case 5:
			case 6:
			case 7:
			case 31:
			case 32:
			case 51:
			case 71:
			case 72:
				// some error we can't recover automatically - abort
				owner.listener.onFetchFailed(error);
				return;
			}
		}
		else
		{
			// A failure that is not a NetworkException is logged with its exception class and then
			// still goes on to the fallback.
			Map<String,String> params = new HashMap<String,String>();
			params.put("Exception", error.getClass().toString());
			Statistics.logEvent("Fetching failed (not FortumoException)", params);
			DebugLog.Internal.warn("onServiceFetchFailure: " + error.getClass().toString());
		}
		//
		// Try the stored bundle first
		//
		CachedXmlLoader loader = new CachedXmlLoader(context, serviceId, serviceUrl, listener);
		try
		{
			service = loader.load();
			Statistics.logEvent("Fetching failed, using stored bundle");
			if (service != null)
			{
				// Payment modes 1 and 4 still need connectivity even when a stored bundle exists.
				// With no network they fail with code -74 instead of returning the service.
				if (service.getPaymentMode() == 1 || service.getPaymentMode() == 4)
				{
					if (!Statistics.isNetworkConnected(context))
					{
						owner.listener.onFetchFailed(new NetworkException(true, -74, "An internet connection is required to do the payment."));
						return;
					}
				}
				owner.listener.onServiceFetched(service);
				return;
			}
		}
		catch (NetworkException e1)
		{
			switch (e1.getErrorCode())
			{
			// Code 4 from the cached loader leads to the big XML loader. If that loader yields
			// null, it is locked and the failure is reported as code -2.
			case 4:
				//
				// No cached XML
				// try fallback to big xml
				//
				try
				{
					BigXmlLoader bigXmlLoader = new BigXmlLoader(context, serviceId, serviceUrl);
					PaymentService result = bigXmlLoader.load(listener);
					if (result != null)
					{
						if (owner.listener != null)
						{
							owner.listener.onServiceFetched(result);
						}
					}
					else
					{
						bigXmlLoader.lock(); // the downloaded XML doesn't validate
						if (owner.listener != null)
						{
							String msg = "Offline xml is not valid or does not exist.";
							owner.listener.onFetchFailed(new NetworkException(true, -2, msg));
						}
					}
				}
				catch (NetworkException e2)
				{
					// couldn't load big xml
					if (owner.listener != null)
					owner.listener.onFetchFailed(e2);
				}
				break;
			// Any other error from the cached loader is forwarded to the listener unchanged.
			default:
				// other exceptions
				if (owner.listener != null)
				owner.listener.onFetchFailed(e1);
				break;
			}
		}
	}
}
