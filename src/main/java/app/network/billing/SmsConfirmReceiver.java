/*
 * Handles incoming SMS broadcasts by matching each body against every pending payment still in
 * billing status 1. A confirmation match sets status 2, saves the message, wakes the timer and
 * drops the payment from the shared pending list. An opt-in match passes the body to the message's
 * opt-in handling. A failure match sets status 3, locks both stored XML loaders for the service
 * and drops the payment.
 */
package app.network.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import payment.Statistics;
import app.network.DebugLog;
import app.network.DeviceUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

class SmsConfirmReceiver extends BroadcastReceiver
{
	//
	// Data
	//
	final SmsMessageProcessor processor;

	//
	// Construction
	//
	SmsConfirmReceiver(SmsMessageProcessor owner)
	{
		super();
		processor = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		DebugLog.Internal.debug("SmSMessageProcessor : onReceive");
		
		try
		{
			// The pending list is copied under its lock. The loop can then remove entries from the
			// shared list without disturbing its own iteration.
			List<Message> snapshot = new LinkedList<Message>();
			synchronized (BasePaymentProcessor.pendingPayments)
			{
				snapshot.addAll(BasePaymentProcessor.pendingPayments);
			}

			// A missing extras bundle or pdus entry throws here, and the catch below only logs it.
			Object[] smsExtra = (Object[]) intent.getExtras().get("pdus");
			for (Object pdus : smsExtra)
			{
				SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus);
				if (!TextUtils.isEmpty(sms.getMessageBody()))
				{
					for (Message message : snapshot)
					{
						if (message.getBillingStatus() == 1)
						{
							String body = sms.getMessageBody();

							// Checks run in a fixed order, confirmation first, then opt-in, then
							// failure. A body that matches several is handled only by the first
							// match.
							if (processor.matchesConfirmation(body, message))
							{
								DebugLog.Internal.debug("Confirmation received via SMS, payment completed");
								if (!processor.silent)
								{
									HashMap<String, String> params = new HashMap<String, String>();
									params.put("service id", message.getServiceId());
									Statistics.logEvent("purchase sms received", params);
								}
								markHandled(smsExtra.length);
								synchronized (message)
								{
									message.setBillingStatus(2);
									message.save(processor.database);
								}
								processor.timer.signal();
								synchronized (BasePaymentProcessor.pendingPayments)
								{
									BasePaymentProcessor.pendingPayments.remove(message);
								}
							}
							else if ((message.getOptinStatus() == 1 || message.getOptinStatus() == 3)
									&& !TextUtils.isEmpty(message.getOptinMtPattern())
									&& body.contains(message.getOptinMtPattern()))
							{
								// optin message received
								markHandled(smsExtra.length);
								// This branch applies only with opt-in status 1 or 3 and a
								// non-empty pattern contained in the body. The message stays in
								// the pending list.
								DebugLog.Internal.debug("Optin message received, sending response");
								if (message.getOptinStatus() == 3)
								{
									DebugLog.Internal.debug("(PS: Optin message was optional)");
								}
								synchronized (message)
								{
									message.handleMoMessage(body);
									message.save(processor.database);
								}
							}
							else if (SmsMessageProcessor.matchesFailure(body, message))
							{
								markHandled(smsExtra.length);
								// error confirmation, probably from an outdated XML: lock the stored XMLs
								DebugLog.Internal.debug("Error confrmation SMS received - probably old XML?");
								synchronized (message)
								{
									message.setBillingStatus(3);
									message.save(processor.database);
								}
								// Locks both the big and the cached XML loaders for this service,
								// the same lock call FallbackFetchListener makes when the big XML
								// yields null.
								new BigXmlLoader(context, message.getServiceId(), message.getAppId()).lock();
								new CachedXmlLoader(context, message.getServiceId(), message.getAppId(), DeviceUtils.getOperatorInfo(context)).lock();
								synchronized (BasePaymentProcessor.pendingPayments)
								{
									BasePaymentProcessor.pendingPayments.remove(message);
								}
								processor.timer.signal();
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			DebugLog.logException(e);
		}
	}

	private void markHandled(int len)
	{
		// no-op
	}
}
