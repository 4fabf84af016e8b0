/*
 * Finishes a widget payment verification. It closes and clears the shared database and processor
 * and removes dialog 0. It then reports success to the bridge with the credit and price details
 * for billing status 2, or failure for status 3. Any other status makes the activity report a
 * cancel.
 */
package app.network.billing;

import app.network.PaymentRecord;

class WidgetPaymentListener implements PaymentRecord.Listener
{

	//
	// Data
	//
	final WidgetCancelListener parent;
	
	//
	// Construction
	//
	WidgetPaymentListener(WidgetCancelListener parent)
	{
		this.parent = parent;
	}

	//
	// PaymentRecord.Listener interface
	//
	@Override
	public void onConfirm(Message message)
	{
		parent.state.db.close();
		parent.state.db = null;
		parent.state.processor = null;
		parent.activity.removeDialog(0);

		if (message.getBillingStatus() == 2)
		parent.state.bridge.onSuccess(message.getRequestId(), message.getCreditAmount(), message.getPriceAmount(), message.getPriceCurrency(), message.getCreditName());
		else if (message.getBillingStatus() == 3)
		parent.state.bridge.onFailed();
		else
		parent.activity.reportCancel();
	}
}
