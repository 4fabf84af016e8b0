/*
 * Runnable that only calls reportPaymentAccepted on the activity, so the call can be handed to a
 * thread or handler.
 */
package payment;

class ProcessTask implements Runnable {
    final PaymentActivity activity;

    ProcessTask(PaymentActivity paymentActivity) {
        activity = paymentActivity;
    }

    @Override
    public void run() {
        activity.reportPaymentAccepted();
    }
}
