/*
 * Reports a failed payment thread: the error goes to onResult, then onMessageStatus is sent with a
 * null payment. Nothing happens, state included, when no listener is set.
 */
package payment;

import app.network.NetworkException;

class PaymentFailureNotifier implements Runnable {

    final PaymentThread thread;
    final NetworkException error;
    
    PaymentFailureNotifier( PaymentThread thread, NetworkException error ) {
        this.thread = thread;
        this.error = error;
    }
    
    @Override
    public void run() {
        if (thread.manager.processorListener != null) {
            // Only the attempt that matches state clears it, so a thread finishing late leaves a
            // newer attempt's state alone.
            if (thread.attempt == thread.manager.state) {
                thread.manager.state = 0;
            }
            thread.manager.processorListener.onResult( error );
            thread.manager.processorListener.onMessageStatus(thread.action, null, thread.attempt);
        }
    }

}
