/*
 * Base class for payment processors that carries the shared lifecycle. onListener and onService
 * store collaborators, and onStart opens the database and calls the subclass initProcessor hook.
 * onMessage registers a message and starts a PaymentCompletionTask thread that waits on the
 * timeout lock, and onInit tears these down. The static pendingPayments list is shared by every
 * processor instance and is touched only inside blocks synchronized on the list itself. onInit
 * closes the connection stored by onStart, so onStart must have run first.
 */
package app.network.billing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.network.DatabaseHelper;
import app.network.DebugLog;
import app.network.DeviceUtils;
import app.network.TimeoutLock;
import payment.Statistics;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Base class for payment processors
 *
 */
public abstract class BasePaymentProcessor implements PaymentListener {

    protected Thread paymentThread = null;

    protected Thread actionThread = null;

    protected PaymentListener.StatusListener listener = null;

    protected PaymentService service;
    protected Context context;

    protected SQLiteDatabase database;
    protected volatile HttpAction currentAction;
    private DatabaseHelper connection;

    /**
     * Messages that were sent and are still being processed
     */
    protected static List<Message> pendingPayments = new LinkedList<Message>();
    protected TimeoutLock timer = new TimeoutLock(60*1000L);

    @Override
    public final void onListener(PaymentListener.StatusListener _listener) {
        this.listener = _listener;
    }

    @Override
    public final void onService(PaymentService service) {
        DebugLog.Logger.info("BasePaymentProcessor.setService "
                + (service == null ? null : service.getServiceId()));
        this.service = service;
    }

    @Override
    public final void onStart(Context context, DatabaseHelper connection) {
        this.connection = connection;
        this.context = context;
        //check database is open
        if (database == null || !database.isOpen()) {
            // The database is opened only when missing or closed, so a repeated onStart reuses an
            // open handle.
            this.database = connection.openDatabase();
        }
        initProcessor();
    }

    @Override
    public void onRequest(PaymentProvider action) {

    }

    @Override
    public void onMessage(Message payment, Map credentials) {
        DebugLog.Logger.info("Starting payment, sending message");
        synchronized (pendingPayments) {
            pendingPayments.add(payment);
        }
        //Previous transaction may still be running
        if (paymentThread != null && paymentThread.isAlive()) {
            DebugLog.Logger.error("By now processor doesn't support concurent payment");
        }

        // A fresh lock is built per message and assigned before the completion thread starts,
        // because that thread reads processor.timer when it runs. A service timeout of 30 seconds
        // gives a 30000 ms lock; without a service the 60 second default applies.
        if(service != null) {
            timer = new TimeoutLock(service.getTimeout() * 1000L);
        } else {
            timer = new TimeoutLock(60*1000L);
            DebugLog.Logger.warn("Service is null");
        }
        //register new
        paymentThread = new Thread(new PaymentCompletionTask(this, payment));

        paymentThread.start();
    }

    protected abstract void initProcessor();

    protected abstract void releaseProcessor();

    @Override
    public final void onInit() {
        // Teardown order: the subclass releases first, then the running HTTP action is cancelled.
        // Signalling the timer frees a completion task blocked in await before the threads are
        // interrupted. The join waits at most 500 ms, and any exception there is ignored so the
        // connection still closes and the context is cleared.
        releaseProcessor();
        if (currentAction != null) {
            currentAction.cancel();
        }
        try {
            timer.signal();
            if (actionThread != null) {
                actionThread.interrupt();
            }
            if (paymentThread != null) {
                paymentThread.interrupt();
                paymentThread.join(500L);
            }
        } catch (Exception e) {
            //ignore
        }
        connection.close();
        this.context = null;
    }

    void reportPaymentStatus(Message payment, PaymentService paymentService) {
        HashMap<String, String> params = new HashMap<String, String>();

        //Fill statistics parameters with payment parameters, and log status message
        long age = System.currentTimeMillis() - payment.getCreatedAt();

        String msgStatus;

        int billingStatus = payment.getBillingStatus();

        // Age is bucketed down to a multiple of ten seconds: 25300 ms gives 25300/10000 = 2, times
        // 10, so "20".
        String flurryAgeWrapper = String.valueOf(10*(age/10000));

        params.put("time", flurryAgeWrapper);
        params.put("Double opt-in", Boolean.toString(payment.getOptinStatus() != 0));

        Statistics.addParam("payment code", payment.getRequestId());
        params.put("credits multiplier", String.valueOf(payment.getPriceMultiplier()));

        // Opt-in status is reported only for messages with an opt-in, and a successful message
        // whose opt-in status is 3 is reported as 0.
        if(payment.getOptinStatus() != 0) {
            if(billingStatus == 2 && payment.getOptinStatus() == 3)
            {
                params.put("Double opt-in status", Integer.toString(0));
            } else {
                params.put("Double opt-in status", Integer.toString(payment.getOptinStatus()));
            }
        }

        params.put("price", payment.getPriceAmount()+payment.getPriceCurrency());
        params.put("pricecode", payment.getKeyword());
        params.put("user id", DeviceUtils.getUserId(context));


        // Only statuses 1, 2 and 3 log an event; any other status builds the parameters but logs
        // nothing.
        switch (billingStatus) {
        case 1:
            msgStatus = "Purchase pending";
            Statistics.logEvent(msgStatus, params);
            break;

        case 2:
            msgStatus = "Purchase successful";
            Statistics.logEvent(msgStatus, params);
            break;

        case 3:
            msgStatus = "Purchase failed";
            Statistics.logEvent(msgStatus, params);
            break;
        default:
            break;

        }
    }
}
