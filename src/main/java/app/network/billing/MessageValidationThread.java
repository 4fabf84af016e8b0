/*
 * Runs one SMS payment on a background thread. It marks the message with billing status 1,
 * validates and saves it, broadcasts its status, sends the SMS, and then asks the server to verify
 * it through a ConfirmListener. If validation or saving fails, the message gets status 3 and the
 * processor's timer is woken, and nothing is sent.
 */
package app.network.billing;

import app.network.DebugLog;
import app.network.PaymentRecord;

class MessageValidationThread extends Thread
{
	//
	// Data
	//
	final SmsMessageProcessor processor;
	final Message payment;

	//
	// Construction
	//
	MessageValidationThread(SmsMessageProcessor owner, Message payment)
	{
		super();
		processor = owner;
		this.payment = payment;
	}

	//
	// Action
	//
	@Override
	public void run()
	{
		try
		{
			DebugLog.Internal.debug("confirmation pattern:" + payment.getConfirmPattern());
			DebugLog.Internal.debug("failed pattern:" + payment.getFailedPattern());

			// Status 1 is set first because SmsConfirmReceiver matches incoming SMS only against
			// messages in that status.
			payment.setBillingStatus(1);
			synchronized (payment)
			{
				if (!payment.onInit())
				{
					fail(false, "message does not validate");
					return;
				}
				if (!payment.save(processor.database))
				{
					fail(false, "message does not compute");
					return;
				}
			}
			payment.broadcastStatus(processor.context);

			//
			// From here on, this is really a payment
			//
			processor.sendConfirmation(payment);

			//
			// Try to confirm it with the server
			//
			PaymentRecord stub = new PaymentRecord(processor.context, processor.database);
			stub.setSilent(false);
			stub.verify(payment, new ConfirmListener(this), false, 12, false);
		}
		catch (Exception e)
		{
			// Every exception, interrupts included, still notifies the processor's listener with
			// the message. Only non-interrupt exceptions are logged.
			if (!(e instanceof InterruptedException))
			{
				DebugLog.logException(e);
			}
			if (processor.listener != null)
			{
				processor.listener.onMessageUpdate(payment);
			}
		}
	}

	/**
	 * Takes the message lock, as ConfirmListener and the SMS receivers do, so the status change to
	 * 3 and the timer signal are not interleaved with their updates.
	 */
	private void fail(boolean persisted, String error)
	{
		DebugLog.Internal.warn(error);
		synchronized (payment)
		{
			payment.setBillingStatus(3);
			if (persisted)
			{
				payment.save(processor.database);
			}
			processor.timer.signal();
		}
	}
}
