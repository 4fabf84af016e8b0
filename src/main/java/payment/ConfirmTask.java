/*
 * Runnable that only calls completePayment on the activity, so that step can be handed to a thread
 * or handler.
 */
package payment;

class ConfirmTask implements Runnable {
    final PaymentActivity activity;

    ConfirmTask(PaymentActivity paymentActivity) {
        activity = paymentActivity;
    }

    @Override
    public void run() {
        activity.completePayment();
    }
}
