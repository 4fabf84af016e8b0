/*
 * Receives the sent-result broadcast for each outgoing payment SMS, identified by a message id
 * extra, and logs the result code. On any result other than RESULT_OK, the matching pending
 * payment gets billing status 3. It is saved if it was already persisted, and the processor's
 * timer is woken.
 */
package app.network.billing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import app.network.DebugLog;

class SmsDeliveryReceiver extends BroadcastReceiver
{
	//
	// Data
	//
	final SmsMessageProcessor processor;

	//
	// Construction
	//
	SmsDeliveryReceiver(SmsMessageProcessor owner)
	{
		super();
		processor = owner;
	}

	//
	// BroadcastReceiver interface
	//
	@Override
	public void onReceive(Context arg0, Intent intent)
	{
		long m_id = intent.getLongExtra("com.fortumo.android.extra.MESSAGE_ID", -1);

		// A broadcast without the id extra defaults to -1 and is ignored.
		if (m_id != -1)
		{
			switch (getResultCode())
			{
			case Activity.RESULT_OK:
				DebugLog.log("SMS sent");
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				DebugLog.logError("SMS not sent - generic failure");
				break;
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				DebugLog.logError("SMS not sent - no service");
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				DebugLog.logError("SMS not sent - null pdu");
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				DebugLog.logError("SMS not sent - radio off");
				break;
			}

			// Result codes that are not listed in the switch are not logged, but they still fail
			// the payment.
			if (getResultCode() != Activity.RESULT_OK)
			{
				boolean failed = false;

				synchronized (BasePaymentProcessor.pendingPayments)
				{
					for (Message message : BasePaymentProcessor.pendingPayments)
					{
						// Only the first pending payment with this id is failed, and it stays in
						// the pending list.
						if (message.getMessageId() == m_id)
						{
							synchronized (message)
							{
								message.setBillingStatus(3);
								if (message.isPersisted() && !message.save(processor.database))
								{
									DebugLog.logError("Could not persist failed payment");
								}
							}
							failed = true;
							break;
						}
					}
				}

				if (failed)
				{
					DebugLog.Internal.warn("Aborting payment for message id=" + m_id + " because of SMS send failure ..");

					processor.timer.signal();
				}
			}
		}
	}
}
