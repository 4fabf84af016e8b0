/*
 * Worker thread that runs one HTTP action fetch for a payment off the caller's thread, then posts
 * a success or failure notifier to the manager's handler so listeners hear of it on that handler's
 * thread. With a null payment the fetch is skipped and success is posted at once; only
 * NetworkException leads to the failure notifier.
 */
package payment;

import app.network.NetworkException;
import app.network.billing.HttpAction;
import app.network.billing.Message;

class PaymentThread extends Thread {

    final PaymentService manager;
    final Message payment;
    final HttpAction action;
    final int attempt;
    
    PaymentThread( PaymentService manager, Message payment, HttpAction action, final int attempt ) {
        super();
        this.manager = manager;
        this.payment = payment;
        this.action = action;
        this.attempt = attempt;
    }
    
    @Override
    public void run() {
        try {
            if (payment != null) {
                action.fetch( manager.serviceRequest, payment, manager.params, manager.processorListener);
            }
            manager.handler.post( new PaymentSuccessNotifier( this ) );
        } catch (NetworkException e) {
            manager.handler.post( new PaymentFailureNotifier( this, e ) );
        }
    }

}
