/*
 * Collects incoming SMS that have a non-empty body and passes each one to a SmsFilter. Until a
 * filter is set, messages are queued. setListener then drains the queue into the filter in arrival
 * order.
 */
package app.network.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import app.network.DebugLog;

import java.util.LinkedList;
import java.util.Queue;

public class SmsReceiver extends BroadcastReceiver
{
	public interface SmsFilter
	{
		public boolean accept(SmsMessage sms);
	}

	private SmsFilter listener = null;
	private Queue<SmsMessage> pendingMessages = new LinkedList<SmsMessage>();

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A broadcast with any other action is logged and dropped.
		if (!"android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction()))
		{
			DebugLog.Internal.warn("SmsBroadcastReceiver.onReceive : invalid broadcast " + intent.getAction());
		}
		else
		{
			try
			{
				// A broadcast without extras or pdus throws here, and the catch below only logs
				// it.
				Object[] smsExtra = (Object[]) intent.getExtras().get("pdus");
				for (Object extra : smsExtra)
				{
					SmsMessage sms = SmsMessage.createFromPdu((byte[]) extra);
					if (!TextUtils.isEmpty(sms.getMessageBody()))
					{
						if (listener != null)
						{
							if (listener.accept(sms))
							{
								markHandled(smsExtra.length);
							}
						}
						else
						{
							pendingMessages.add(sms);
						}
					}
				}
			}
			catch (Exception e)
			{
				DebugLog.logException(e);
			}
		}
	}

	public void setListener(SmsFilter listener)
	{
		this.listener = listener;
		if (listener != null)
		{
			// Each queued message is passed to the filter once, whatever accept returns, and the
			// queue ends up empty.
			while (pendingMessages.isEmpty() == false)
			{
				listener.accept(pendingMessages.poll());
			}
		}
	}

	private void markHandled(int len)
	{
		// no-op
	}
}
