/*
 * Finishes one message after it was sent. Unless the message is already successful (2) or failed
 * (3), it blocks on the processor's timeout lock until a signal or timeout. It then applies the
 * double opt-in rule, removes the message from the shared pending list, logs statistics and tells
 * the listener.
 */
package app.network.billing;

import app.network.DebugLog;
import payment.PaymentApi;

/**
 * Task which removes a message from the pending list when it becomes finalized
 */
class PaymentCompletionTask implements Runnable{
    final BasePaymentProcessor processor;
    final Message payment;
    
    PaymentCompletionTask(BasePaymentProcessor processor,
            Message payment) {
        this.processor = processor;
        this.payment = payment;
    }

    @Override
    public void run() {
        try {

            boolean isSuccess = payment.getBillingStatus() == 2;
            boolean isFailed = payment.getBillingStatus() == 3;

            if (!isSuccess && !isFailed) {
                try {
                    // The wait ends early when CreditCardActionThread finishes or onInit signals
                    // the lock. An interruption is logged and completion goes on regardless.
                    processor.timer.await();
                } catch (Exception e) {
                    DebugLog.Logger.info("Waiting thread was interrupted.", e);
                }
            }

            //Check double opt-in
            if (payment.getOptinStatus() == 1 && payment.getBillingStatus() == 1) {
                 if (!PaymentApi.isBroadcastEnabled(processor.context)
                         && processor.service.getPaymentMode() == 0) {
                     DebugLog.warn("Double optin message was not sent, payment status overridden to MESSAGE_STATUS_FAILED");
                     payment.setBillingStatus(3);
                 }
            } else if (payment.getOptinStatus() == 3) {
                DebugLog.Logger.info("Double optin message was optional, and there was no opt-in message sent");
            }

            //Remove a processed payment from the list
            synchronized (BasePaymentProcessor.pendingPayments) {
                BasePaymentProcessor.pendingPayments.remove(payment);
            }

            processor. reportPaymentStatus(payment, processor. service);

            if(processor.listener != null) {
                processor.listener.onMessageUpdate(payment);
            }

            DebugLog.Logger.info("Payment completed with billingstatus: "+payment.getBillingStatus());
            DebugLog.Logger.info("Time taken: "+(System.currentTimeMillis() - payment.getCreatedAt()) +"ms");
        } catch (Exception e) {
            // An exception skips the remaining steps, but the listener is still given the message.
            if(processor.listener != null) {
                processor.listener.onMessageUpdate(payment);
            }
            if(!(e instanceof InterruptedException)) {
                DebugLog.log(e);
            }
        }
    }
}
