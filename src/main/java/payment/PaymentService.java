/*
 * Bound and started Android service that runs one payment processor and relays its callbacks to
 * the screen. A start Intent carrying a service bundle creates a processor matching the payment
 * mode and registers this class as its listener. Callers then pass in parameters, purchases and
 * provider results. Processor events are posted to the main thread as notifier runnables, or run
 * on a new PaymentThread. When input is needed, the processor thread blocks in onError on
 * resultLock until applyParams or applyResult notifies it.
 */
package payment;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.network.DatabaseHelper;
import app.network.DebugLog;
import app.network.DeviceUtils;
import app.network.DeviceUtils.OperatorInfo;
import app.network.InAppPurchaseListRequest;
import app.network.Response2;
import app.network.NetworkException;
import app.network.PaymentRecord;
import app.network.billing.CreditCardProcessor;
import app.network.billing.DirectBillingProcessor;
import app.network.billing.HttpAction;
import app.network.billing.Message;
import app.network.billing.PaymentListener;
import app.network.billing.PaymentListener.StatusListener;
import app.network.billing.PaymentProvider;
import app.network.billing.PendingPaymentQueue;
import app.network.billing.SmsMessageProcessor;

import java.util.Map;
import java.util.Set;

public class PaymentService extends Service implements StatusListener {
    /**
     * Only LocalBinder is ever returned, so bound clients get this instance in-process through
     * getService.
     */
    private final Binder binder = new LocalBinder();
    app.network.billing.PaymentService serviceRequest;
    /**
     * Bound to the main looper, so every notifier posted from processor threads runs on the UI
     * thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    private PaymentListener processor = null;
    StatusListener processorListener = null;
    Map params = null;
    /**
     * Monitor shared by onError, which waits on it, and applyParams and applyResult, which each
     * notify it once.
     */
    Object resultLock = new Object();
    private Object lock = new Object();
    /**
     * Last event value passed to onMessageStatus. It is volatile because processor threads write
     * it.
     */
    volatile int state = 0;

    /**
     * Hands bound clients the service object itself, which works only for binds in the same
     * process.
     */
    public class LocalBinder extends Binder {
        public PaymentService getService() {
            return PaymentService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        DebugLog.Logger.debug("service.onCreate");
        super.onCreate();
    }

    public synchronized void setParams(Map map) {
        params = map;
    }

    public synchronized void setProcessorListener(StatusListener l) {
        processorListener = l;
    }

    public StatusListener getProcessorListener() {
        return processorListener;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        handleCommand(intent);
    }

    /**
     * It does not call super, so the framework's default path into onStart is not taken and each
     * start runs handleCommand once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent);
        // 2 is START_NOT_STICKY: the system does not recreate the service after killing it.
        return 2;
    }

    /**
     * Builds serviceRequest from the SERVICE bundle extra. A missing bundle is logged, and the
     * method returns without changing any state.
     */
    private void handleCommand(Intent intent) {
        DebugLog.Logger.debug("service.handleCommand()");
        Bundle serviceBundle = intent.getBundleExtra("com.fortumo.android.extra.SERVICE");
        if (serviceBundle == null) {
            DebugLog.Logger.error("service bundle is null in handleCommand");
            return;
        }
        serviceRequest = new app.network.billing.PaymentService(this, serviceBundle);
        // With no prices, serviceRequest is replaced but no processor is created or changed.
        if (serviceRequest.getPriceCount() > 0) {
            DebugLog.Logger.debug("Service is DCB? " + (serviceRequest.getPaymentMode() == 1));
            // Any earlier processor is released first, so the null check below always passes and
            // each start gets a fresh processor.
            if (processor != null) {
                DebugLog.Logger.warn("handleCommand(): Removed old processor");
                releaseProcessor();
            }
            if (processor == null) {
                // Mode 1 uses DirectBillingProcessor, mode 4 uses CreditCardProcessor, and every
                // other mode uses SmsMessageProcessor. The processor is started with the shared
                // DatabaseHelper, given the service, and given this object as its listener, in
                // that order.
                if (serviceRequest.getPaymentMode() == 1) {
                    processor = new DirectBillingProcessor();
                } else if (serviceRequest.getPaymentMode() == 4) {
                    processor = new CreditCardProcessor();
                } else {
                    processor = new SmsMessageProcessor();
                }
                DebugLog.Logger.debug("payment processor: " + processor.getClass().getSimpleName());
                processor.onStart(this, DatabaseHelper.getInstance(getApplicationContext()));
                processor.onService(serviceRequest);
                processor.onListener(this);
            }
            // The operator codes are passed on every start that has prices, as text pairs.
            OperatorInfo oinfo = DeviceUtils.getOperatorInfo(this);
            processor.onPair("mcc", oinfo.getMccText());
            processor.onPair("mnc", oinfo.getMncText());
        }
    }

    /**
     * Needs a processor from an earlier handleCommand that had prices. The params from setParams,
     * possibly null, go along with the purchase.
     */
    public void dispatchPurchase(Message request) {
        processor.onMessage(request, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.Logger.debug("service.onDestroy");
        releaseProcessor();
    }

    private void releaseProcessor() {
        if (processor != null) {
            processor.onInit();
            processor.onListener((StatusListener) null);
            processor = null;
        }
    }

    /**
     * Resets the purchase to status 0 under the purchase's monitor, but only in payment modes 1
     * and 4. It asks direct-billing and credit-card processors to stop and then calls onInit on
     * any processor. serviceRequest must already be set.
     */
    public void stopProcessing(Message purchase) {
        synchronized (purchase) {
            if (serviceRequest.getPaymentMode() == 1 || serviceRequest.getPaymentMode() == 4) {
                purchase.setBillingStatus(0);
            }
        }
        if (processor != null) {
            if (processor instanceof DirectBillingProcessor) {
                ((DirectBillingProcessor) processor).requestStop();
            } else if (processor instanceof CreditCardProcessor) {
                ((CreditCardProcessor) processor).requestStop();
            }
            processor.onInit();
        }
    }

    /**
     * Broadcasts the new status and rebuilds the pending queue. It starts StatusUpdateService only
     * when payments are still pending, then posts PaymentProcessedNotifier to the main thread.
     */
    @Override
    public void onMessageUpdate(Message purchase) {
        DebugLog.Logger.debug("MpService : onPaymentProcessed");
        purchase.broadcastStatus(this);
        PendingPaymentQueue mpQueue = new PendingPaymentQueue(this);
        mpQueue.rebuildQueue();
        if (mpQueue.getPendingCount() > 0) {
            StatusUpdateService.start(this);
        }
        this.handler.post(new PaymentProcessedNotifier(this, purchase));
    }

    /**
     * Checks the local database first. Only when no row exists does it ask the server and query
     * the database again. The database is closed before processExistingPurchase runs in both
     * branches.
     */
    public boolean isNonConsumablePurchased(String productName, String serviceID, String appSecret) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase mDb = databaseHelper.openDatabase();

        DebugLog.Logger.debug("Asking local db about non-consumable purchase");
        Message purchase = Message.findByServiceAndProduct(mDb, serviceID, productName);

        boolean result = false;

        if (purchase != null) {
            DebugLog.Logger.debug("Non-consumable found in local db");
            databaseHelper.closeDatabase();
            result = processExistingPurchase(purchase, true);
        } else {
            DebugLog.Logger.debug("Asking server about non-consumable purchase");
            // This performs a server request on the calling thread, so ServiceConnectTask calls
            // this method from a background thread.
            new InAppPurchaseListRequest(this, mDb).requestByProduct(productName, DeviceUtils.getUserId(this), serviceID);
            purchase = Message.findByServiceAndProduct(mDb, serviceID, productName);
            databaseHelper.closeDatabase();
            result = processExistingPurchase(purchase, false);
        }

        return result;
    }

    /**
     * Null or any status other than 1 or 2 gives false. Status 2 broadcasts, posts
     * NonConsumableNotifier, and returns true. Status 1 is refreshed only while recent: created 2
     * hours ago it is refreshed, created 4 hours ago it gives false at once.
     */
    private boolean processExistingPurchase(Message purchase, boolean fromLocal) {
        if (purchase != null) {
            if (purchase.getBillingStatus() == 2) {
                purchase.broadcastStatus(this);
                this.handler.post(new NonConsumableNotifier(this, purchase));
                return true;
            } else if (purchase.getBillingStatus() != 1) {
                return false;
            } else {
                // a pending purchase is only rechecked within three hours of its creation
                if (System.currentTimeMillis() - purchase.getCreatedAt() < 10800000) {
                    DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
                    PaymentRecord paymentRecord = new PaymentRecord(this, databaseHelper.openDatabase());
                    paymentRecord.refreshStatus(purchase);
                    // After the refresh, a row still pending or now paid counts as purchased and
                    // posts the retry notifier. Any other status returns false.
                    if (purchase.getBillingStatus() == 1 || purchase.getBillingStatus() == 2) {
                        purchase.broadcastStatus(this);
                        this.handler.post(new NonConsumableRetryNotifier(this, purchase));
                        return true;
                    } else {
                        databaseHelper.closeDatabase();
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Each map value is cast to String. After all pairs reach the processor, one thread blocked in
     * onError is released.
     */
    public void applyParams(Map map) {
        for (String key : (Set<String>) map.keySet()) {
            processor.onPair(key, (String) map.get(key));
        }
        synchronized (resultLock) {
            resultLock.notify();
        }
    }

    /**
     * Hands the provider to the processor, then releases one thread blocked in onError.
     */
    public void applyResult(PaymentProvider p) {
        processor.onRequest(p);
        synchronized (resultLock) {
            resultLock.notify();
        }
    }

    /**
     * Must not be called on the main thread: it blocks its caller, and the posted
     * InputRequiredNotifier runs on the main looper, so a main-thread caller would never see it
     * run. An interrupt ends the wait silently.
     */
    @Override
    public void onError(Response2 e) {
        this.handler.post(new InputRequiredNotifier(this, e));
        // block until applyParams or applyResult hands over the user's input
        synchronized (resultLock) {
            try {
                resultLock.wait();
            } catch (InterruptedException e2) {
            }
        }
    }

    @Override
    public void onResult(NetworkException e) {
        this.handler.post(new PaymentErrorNotifier(this, e));
    }

    /**
     * Each status event runs on its own new PaymentThread, with the event also stored in state.
     */
    @Override
    public void onMessageStatus(HttpAction request, Message purchase, int event) {
        this.state = event;
        new PaymentThread(this, purchase, request, event).start();
    }
}
