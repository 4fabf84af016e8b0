/*
 * Reports a finished payment thread to the manager's listener with its action, payment and
 * attempt, clearing state first if this attempt is still current; without a listener nothing
 * happens.
 */
package payment;

class PaymentSuccessNotifier implements Runnable {

    final PaymentThread thread;
    
    PaymentSuccessNotifier( PaymentThread thread ) {
        this.thread = thread;
    }
    
    @Override
    public void run() {
        if (thread.manager.processorListener != null) {
            if (thread.attempt == thread.manager.state) {
                thread.manager.state = 0;
            }
            thread.manager.processorListener.onMessageStatus(thread.action, thread.payment, thread.attempt);
        } 
    }

}
