/*
 * Runs a payment's carrier-billing actions on a background thread. onMessage merges the given
 * params into sessionParams, saves the payment, then fetches one action after another, each with
 * the shared params and listener. onPair can add values from another thread while that loop runs,
 * so the map is synchronized. requestStop ends the loop before its next action; the thread then
 * saves the payment under its lock and signals timer.
 */
package app.network.billing;

import app.network.DebugLog;
import app.network.NetworkException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Direct carrier billing: the payment is stored as pending, then the service's DCB actions run
 * in order (an http_request action may name the next one). Values the user gives (onPair) go
 * with the requests.
 */
public class DirectBillingProcessor extends BasePaymentProcessor {
    /**
     * Volatile so that the action thread sees a stop set from another thread when it next checks
     * the loop condition.
     */
    volatile boolean stopRequested = false;
    private final Map sessionParams = Collections.synchronizedMap(new HashMap());

    @Override
    protected void initProcessor() {
    }

    @Override
    protected void releaseProcessor() {
    }

    @Override
    public void onPair(String key, String value) {
        sessionParams.put(key, value);
    }

    public void requestStop() {
        stopRequested = true;
    }

    @Override
    public void onMessage(final Message payment, Map params) {
        super.onMessage(payment, params);
        if (params != null) {
            sessionParams.putAll(params);
        }
        actionThread = new Thread() {
            @Override
            public void run() {
                payment.setBillingStatus(1);
                payment.save(database);
                PaymentProvider action = service.pollDcbAction();
                try {
                    while (action != null && !stopRequested && !isInterrupted()) {
                        DebugLog.Logger.info("DCB action " + action.getId());
                        action.fetch(service, payment, sessionParams, listener);
                        payment.save(database);
                        // An HttpAction's own next action comes first; only when it has none is
                        // the service asked, and a null from the service ends the loop.
                        action = action instanceof HttpAction && ((HttpAction) action).getNextAction() != null
                                ? ((HttpAction) action).getNextAction() : service.pollDcbAction();
                    }
                } catch (NetworkException e) {
                    DebugLog.Logger.error("Error at DirectBillingProcessor", e);
                    payment.setBillingStatus(3);
                    if (listener != null) {
                        listener.onResult(e);
                    }
                }
                // The stop flag is read and the final save done under the payment's lock, so the
                // status written last reflects a stop requested before this point.
                synchronized (payment) {
                    if (stopRequested) {
                        payment.setBillingStatus(0);
                    }
                    payment.save(database);
                }
                timer.signal();
            }
        };
        actionThread.start();
    }
}
