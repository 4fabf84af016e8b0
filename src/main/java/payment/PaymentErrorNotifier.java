/*
 * Runnable that passes a network error to the manager's listener through onResult; with no
 * listener registered the error is dropped without logging.
 */
package payment;

import app.network.NetworkException;

class PaymentErrorNotifier implements Runnable {

    final PaymentService manager;
    final NetworkException error;
    
    PaymentErrorNotifier( PaymentService manager, NetworkException error ) {
        this.manager = manager;
        this.error = error;
    }
    
    @Override
    public void run() {
        if (manager.processorListener != null) {
            manager.processorListener.onResult( error );
        }
    }

}
