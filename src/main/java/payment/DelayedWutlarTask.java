/*
 * Runnable that waits five seconds and then ends the Statistics session with the application
 * context.
 */
package payment;

import app.network.DebugLog;

class DelayedWutlarTask implements Runnable {
    final PaymentActivity activity;

    DelayedWutlarTask(PaymentActivity paymentActivity) {
        activity = paymentActivity;
    }

    @Override
    public void run() {
        try {
            // Blocks whichever thread runs it for 5000 ms. If that thread is interrupted, the
            // error is logged and endSession is skipped.
            Thread.sleep(5000);
            Statistics.endSession(activity.getApplicationContext());
        } catch (InterruptedException iex) {
            DebugLog.Logger.error("Error during wutlar delay.");
        }
    }
}
