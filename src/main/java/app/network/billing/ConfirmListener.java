/*
 * Receives the server verification result for an SMS payment. If another thread has moved the
 * message's billing status away from 1 while the check ran, it logs an event (unless the processor
 * is silent) and wakes the processor's timer.
 */
package app.network.billing;

import payment.Statistics;
import app.network.PaymentRecord;

class ConfirmListener implements PaymentRecord.Listener
{
	//
	// Data
	//
	final MessageValidationThread thread;
	
	//
	// Construction
	//
	ConfirmListener(MessageValidationThread owner)
	{
		thread = owner;
	}

	//
	// PaymentRecord.Listener interface
	//
	@Override
	public void onConfirm(Message message)
	{
		synchronized (message)
		{
			switch (message.getBillingStatus())
			{
				case 1:
					// not modified
					break;
				default:
					// modified by SMS receiver
					if (!thread.processor.silent) Statistics.logEvent("purchase info from server");
					thread.processor.timer.signal();
					break;
			}
		}
	}
}
