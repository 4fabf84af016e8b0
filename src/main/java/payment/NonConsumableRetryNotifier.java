/*
 * Runnable that hands a payment message to the manager's listener through onMessageUpdate. With no
 * listener set it only logs an error, and the message is not delivered.
 */
package payment;

import app.network.DebugLog.Logger;
import app.network.billing.Message;

class NonConsumableRetryNotifier implements Runnable {

    final PaymentService manager;
    final Message payment;
    
    NonConsumableRetryNotifier( PaymentService manager, Message payment ) {
        this.manager = manager;
        this.payment = payment;
    }
    
    @Override
    public void run() {
        if (manager.processorListener != null) {
            manager.processorListener.onMessageUpdate(payment);
        } else {
            Logger.error("isProcessedNonConsumablePayment() - listener null, can't pass message");
        }
    }

}
