/*
 * Runs the credit card action chain for one message on its own thread. It starts from the
 * service's CCB action, fetches each action in turn and follows HttpAction next links. When a
 * chain ends it takes the next action queued through CreditCardProcessor.onRequest, and the
 * payment is saved after each step. The loop ends on interrupt, on a stop request, on a null
 * service or when no action is left. The final timer signal wakes the PaymentCompletionTask
 * waiting on the same lock.
 */
package app.network.billing;

import app.network.DebugLog;
import app.network.NetworkException;
import app.network.PredefinedAction;

import java.util.Map;

class CreditCardActionThread extends Thread {
    final CreditCardProcessor processor;
    final Message payment;
    final Map params;
    
    CreditCardActionThread(CreditCardProcessor processor,
            Message payment, Map params) {
        super();
        this.processor = processor;
        this.payment = payment;
        this.params = params;
    }

    @Override
    public void run() {
        PaymentProvider action = processor.service. getCcbAction();

        // processor.service is read on every pass, so setting it to null through onService stops
        // the loop at the next check.
        while (!isInterrupted() && !processor.stopRequested
                && processor. service != null && action != null) {
            try {
                DebugLog.Logger.info("Acting upon " + action.getId());
                if (action instanceof HttpAction) {
                    action.fetch(processor.service, payment, params,
                            processor.listener);
                    // The listener hears status 0 only when the HTTP action produced a result URL
                    // or text.
                    if (processor.listener != null
                            && (((HttpAction) action).getResultUrl() != null || ((HttpAction) action)
                                    .getResultText() != null)) {
                        processor.listener.onMessageStatus((HttpAction) action, null,
                                0);
                        // ..and the results should be processed in callback.
                    }
                    action = ((HttpAction) action).getNextAction();
                } else if (action instanceof PredefinedAction) {
                    // Timer is paused, not stopped, while predefined actions run
                    processor. timer.pause();
                    action.fetch(processor.service, payment, params,
                            processor.listener);
                    processor. timer.resume();
                    action = null;
                } else {
                    action.fetch(processor.service, payment, params,
                            processor.listener);
                    action = null;
                }
            } catch (NetworkException be) {
                // A network failure is passed to the listener and sets the stop flag, so after the
                // loop the billing status becomes 0. The save below is skipped for this pass.
                DebugLog.Logger.error("Error at CreditCardProcessor",be);

                if(processor. listener != null) {
                    processor. listener.onResult(be);
                }
                processor.requestStop();
                break;
            }
            // Queued actions are taken oldest first and only once the current chain has ended.
            if (action == null && processor. pendingActions.size() > 0) {
                action = (PaymentProvider) processor. pendingActions.poll();
            }

            if (payment.save(processor. database)) {
                DebugLog.Logger.info("CC Payment persisted");
            }
        }
        DebugLog.Logger.warn("CC actions completed");
        synchronized (payment) {
            if (processor.stopRequested) {
                payment.setBillingStatus(0);
                processor. reportCcPaymentStatus(payment, processor. service);
            }
        }
        processor. timer.signal();
    }
}
