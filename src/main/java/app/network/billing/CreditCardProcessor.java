/*
 * Credit card processor. onMessage runs the base bookkeeping, which registers the message, sets
 * the timeout lock and starts the completion task. It then starts a CreditCardActionThread that
 * reads the queue filled by onRequest and the stop flag set by requestStop. onPair keeps key and
 * value pairs in a synchronized map.
 */
package app.network.billing;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Credit card payment processor
 */
public class CreditCardProcessor extends BasePaymentProcessor {

    /**
     * Volatile so the action thread sees a stop requested from another thread on its next loop
     * check.
     */
    volatile boolean stopRequested = false;

    @Override
    protected void initProcessor() {

    }

    @Override
    protected void releaseProcessor() {
    }

    LinkedList pendingActions=new LinkedList();

    private Map sessionParams = Collections.synchronizedMap(new HashMap());

    @Override
    public void onPair(String key, String value)
    {
        sessionParams.put(key, value);
    }

    @Override
    public void onRequest(PaymentProvider action) {
        pendingActions.add(action);
    }
     
    @Override
    public void onMessage(Message payment, Map params) {
        super.onMessage(payment, params);
        //start payment thread
        actionThread = new CreditCardActionThread(this, payment, params);
        actionThread.start();
    }

    void reportCcPaymentStatus(Message payment, PaymentService paymentService) {
        //CC payments are not reported
    }

    public void requestStop() {
        stopRequested = true;
    }

}
