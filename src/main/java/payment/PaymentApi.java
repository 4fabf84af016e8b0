/*
 * Static entry points that callers use to query and start payments outside the payment screen. The
 * history and lookup methods open the shared database through DatabaseHelper and close it in a
 * finally block, reading pending payments as Message rows. The operator check blocks the calling
 * thread on a ResultHolder until a timeout ends the wait. The fetch methods load service data
 * through ServiceFetcherListener or the two XML loaders.
 */
package payment;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.network.DatabaseHelper;
import app.network.DebugLog;
import app.network.DeviceUtils;
import app.network.NetworkException;
import app.network.PaymentHistoryRequest;
import app.network.PaymentRecord;
import app.network.billing.BigXmlLoader;
import app.network.billing.CachedXmlLoader;
import app.network.billing.Message;
import app.network.billing.ServiceFetcherListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public final class PaymentApi {

    /**
     * Shared between isOperatorSupportedWithTimeout and SupportedOperatorCallback. It is both the
     * monitor the caller waits on and the box that carries the answer back.
     */
    static class ResultHolder {
        private ResultHolder() {
        }

        /**
         * volatile so a value written by another thread is visible to the waiting caller once the
         * wait ends. The default false is returned if nothing sets it.
         */
        public volatile boolean result = false;
    }

    /**
     * Polls the server history first, but only when both serviceId and appSecret are non-null. It
     * then returns the stored pending payments for serviceId. The poll runs before the try, so its
     * exceptions are not turned into an empty list.
     */
    public static List<PaymentResult> getPurchaseHistory(Context context, String serviceId, String appSecret, int maxCount) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context.getApplicationContext());
        SQLiteDatabase mDb = databaseHelper.openDatabase();

        if (serviceId != null && appSecret != null) {
            new PaymentHistoryRequest(context, serviceId, appSecret, DeviceUtils.getUserId(context), DeviceUtils.getDeviceId(context), mDb).pollHistory(maxCount);
        }


        try {
            List<Message> requests = Message.findPendingPayments(mDb);
            List<PaymentResult> ret = new ArrayList<PaymentResult>(requests.size());

            for (Message request : requests) {
                // Rows with billing status 0 or 3 and rows without a service id are skipped. The
                // id comparison ignores case, and a null serviceId matches nothing, so it yields
                // an empty list.
                if (request.getBillingStatus() != 0 && request.getBillingStatus() != 3 && request.getServiceId() != null && request.getServiceId().equalsIgnoreCase(serviceId)) {
                    ret.add(new PaymentResult(request));
                }
            }

            return ret;
        } catch (Exception ex) {
            // Any read failure gives an empty, immutable list instead of an exception. The
            // database is still closed by the finally block.
            DebugLog.Logger.warn("getPurchaseHistory", ex);
            return Collections.emptyList();
        } finally {
            databaseHelper.closeDatabase();
        }
    }


    /**
     * Loads one stored payment by message id. A row in status 0 or 1 is refreshed from the server
     * first, and a snapshot of the row is returned.
     */
    public static PaymentResult getPurchaseById(Context context, long messageId) {
        Message request = null;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context.getApplicationContext());
        SQLiteDatabase mDb = databaseHelper.openDatabase();

        try {
            request = Message.findById(mDb, messageId);
            // This throw is caught by the catch below. Since request is still null there, it is
            // rethrown as a new IllegalArgumentException with the same text, and the database is
            // still closed.
            if (request == null) {
                throw new IllegalArgumentException("Message with id=" + messageId + " not found");
            }

            // statuses 0 and 1 are refreshed before they are returned
            if (request.getBillingStatus() == 0 || request.getBillingStatus() == 1) {
                new PaymentRecord(context, mDb).refreshStatus(request);
            }
        } catch (Exception ex) {
            // A failed lookup leaves request null and becomes the not-found exception. A failed
            // refresh of a found row is ignored, and the stored status is returned.
            if (request == null) {
                throw new IllegalArgumentException("Message with id=" + messageId + " not found");
            }
            //Suppressing the exception, just returning the status we already have
        } finally {
            databaseHelper.closeDatabase();
        }

        return request.toSnapshot();
    }


    /**
     * Reads the broadcast flag from private shared preferences and returns false when it was never
     * stored.
     */
    public static boolean isBroadcastEnabled(Context context) {
        return context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE).getBoolean("broadcast_enabled", false);
    }

    /**
     * Same check with a 12000 ms timeout.
     */
    public static boolean isOperatorSupported(Context context, String serviceId, String appSecret) {
        return PaymentApi.isOperatorSupportedWithTimeout(context, serviceId, appSecret, 12000L);
    }

    /**
     * Blocks the calling thread until the wait on the holder returns, then returns holder.result.
     * The logged timeout is the value passed in, before clamping.
     */
    public static boolean isOperatorSupportedWithTimeout(Context context, String serviceId, String appSecret, long timeout) {
        Statistics.startSession(context);
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("service id", serviceId);
        params.put("timeout", String.valueOf(timeout));
        Statistics.logEvent("isSupportedOperatorStarted", params);

        ResultHolder holder = new ResultHolder();
        // Waits are at least one second: a timeout of 500 is logged as "500" but waits 1000 ms.
        if (timeout < 1000) {
            timeout = (long) 1000;
        }
        new ServiceFetcherListener(context, new SupportedOperatorCallback(holder)).onResponse(context, serviceId, appSecret);
        // wait requires holding the holder's monitor. An interrupt is only logged, and the current
        // result is still returned.
        synchronized (holder) {
            try {
                holder.wait(timeout);
            } catch (InterruptedException iex) {
                DebugLog.debug("Timed out");
            }
        }
        Statistics.endSession(context);
        return holder.result;
    }

    public static void fetchPaymentData(Context context, String serviceId, String appSecret) {
        Statistics.startSession(context);
        Statistics.logEvent("fetchPaymentDataStart");
        new ServiceFetcherListener(context, new FetchPaymentDataCallback(context)).onResponse(context, serviceId, appSecret);
    }


    /**
     * Returns the product info of every price in the service data. It first tries the cached
     * loader, then falls back to BigXmlLoader on NetworkException, and gives an empty list if both
     * fail.
     */
    public static List fetchPurchases(Context context, String serviceId, String appSecret) {
        List productInfoList = new ArrayList();

        app.network.billing.PaymentService service;
        try {
            service = new CachedXmlLoader(context, serviceId, appSecret, DeviceUtils.getOperatorInfo(context)).load();
        } catch (NetworkException e) {
            try {
                service = new BigXmlLoader(context, serviceId, appSecret).load(DeviceUtils.getOperatorInfo(context));
            } catch (NetworkException e1) {
                return Collections.emptyList();
            }
        }

        // A null service or a service with zero prices gives an empty, immutable list. Otherwise
        // the list holds one entry per price index, from 0 to count - 1.
        if (service != null) {
            int count = service.getPriceCount();
            if (count > 0) {
                for ( int i = 0; i < count; i++) {
                   productInfoList.add(service.getPrice(i).getProductInfo());
                }
            } else {
                productInfoList = Collections.emptyList();
            }
        } else {
            productInfoList = Collections.emptyList();
        }

        return productInfoList;
    }

}
