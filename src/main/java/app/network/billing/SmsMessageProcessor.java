/*
 * Processes SMS payments. initProcessor registers one receiver for incoming SMS and one for send
 * results, and releaseProcessor unregisters both. onMessage starts a MessageValidationThread for
 * each payment, and that thread calls sendConfirmation to send the SMS. Send results come back to
 * SmsDeliveryReceiver, and replies reach SmsConfirmReceiver, which uses the two match methods
 * here.
 */
package app.network.billing;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import payment.Statistics;
import app.network.DebugLog;
import app.network.SmsSender;

import java.util.Map;

public class SmsMessageProcessor extends BasePaymentProcessor
{
	private BroadcastReceiver confirmReceiver = null;
	private BroadcastReceiver deliveryReceiver = null;

	@Override
	public void onMessage(Message message, Map variables)
	{
		super.onMessage(message, variables);
		DebugLog.Internal.debug("SmsMessageProcessor send");
		// Each call replaces actionThread with a new thread. An earlier thread is not stopped
		// here.
		actionThread = new MessageValidationThread(this, message);
		actionThread.start();
	}

	@Override
	public void releaseProcessor()
	{
		DebugLog.Internal.debug("SmsMessageProcessor unRegisterReceiver");
		try
		{
			// Both receivers were registered on the application context, so they are unregistered
			// there. An IllegalArgumentException is logged, and both fields are still cleared
			// afterwards.
			if (confirmReceiver != null)
			{
				context.getApplicationContext().unregisterReceiver(confirmReceiver);
			}
			if (deliveryReceiver != null)
			{
				context.getApplicationContext().unregisterReceiver(deliveryReceiver);
			}
		}
		catch (IllegalArgumentException e)
		{
			DebugLog.Internal.error("SmsMessageProcessor unRegisterReceiver", e);
		}
		confirmReceiver = null;
		deliveryReceiver = null;
	}

	@Override
	public void initProcessor()
	{
		DebugLog.Internal.debug("SmsMessageProcessorProcessor RegisterReceiver");
		// Registration happens only when both receivers are null. A second init without a release
		// in between is logged and ignored.
		if (confirmReceiver == null && deliveryReceiver == null)
		{
			confirmReceiver = new SmsConfirmReceiver(this);
			IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
			// Priority 999 asks for this receiver to run ahead of lower-priority receivers of the
			// ordered SMS broadcast.
			smsFilter.setPriority(999);
			context.getApplicationContext().registerReceiver(confirmReceiver, smsFilter);
			deliveryReceiver = new SmsDeliveryReceiver(this);
			IntentFilter deliveryFilter = new IntentFilter("com.fortumo.android.intent.MESSAGE_DELIVERY");
			// from Android 13 an app's own broadcast needs its receiver marked; the SMS sent result comes in our name
			if (android.os.Build.VERSION.SDK_INT >= 33)
			{
				context.getApplicationContext().registerReceiver(deliveryReceiver, deliveryFilter, android.content.Context.RECEIVER_NOT_EXPORTED);
			}
			else
			{
				context.getApplicationContext().registerReceiver(deliveryReceiver, deliveryFilter);
			}
		}
		else
		{
			DebugLog.Internal.error("Repeated call of SmsMessageProcessorProcessor.RegisterReceiver()");
		}
	}

	@Override
	public void onPair(String code, String msisdn)
	{
	}

	protected void sendConfirmation(Message message)
	{
		String apkSource = Statistics.getApkSource(context);
		Intent sentConfirmation = new Intent("com.fortumo.android.intent.MESSAGE_DELIVERY");
		sentConfirmation.putExtra("com.fortumo.android.extra.MESSAGE_ID", message.getMessageId());
		// With request code 0 and FLAG_UPDATE_CURRENT, later sends update the message id extra on
		// the same PendingIntent.
		PendingIntent sentPending = PendingIntent.getBroadcast(context, 0, sentConfirmation, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		SmsSender.send(message.getShortcode(), message.describe(apkSource), sentPending, null);
	}

	/**
	 * A failure reply is a plain substring match on the reference code or, when it is set, the
	 * failed pattern. No regex is applied.
	 */
	static boolean matchesFailure(String body, Message message)
	{
		boolean codeInMessage = body.contains(message.getReferenceCode());
		boolean patternInMessage = !TextUtils.isEmpty(message.getFailedPattern())
			&& body.contains(message.getFailedPattern());
		return codeInMessage || patternInMessage;
	}

	/**
	 * Uses the same substring test as matchesFailure, but with the confirm code and the confirm
	 * pattern.
	 */
	final boolean matchesConfirmation(String body, Message message)
	{
		boolean codeInMessage = body.contains(message.getConfirmCode());
		boolean patternInMessage = !TextUtils.isEmpty(message.getConfirmPattern())
			&& body.contains(message.getConfirmPattern());
		return codeInMessage || patternInMessage;
	}

	//
	// Data
	//
	volatile boolean silent;
}
