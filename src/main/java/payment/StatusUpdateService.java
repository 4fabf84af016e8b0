/*
 * Rechecks payments still awaiting a billing result on a backoff schedule of alarms. start
 * schedules counter 0; each alarm's intent carries its counter into onHandleIntent, which times
 * out or verifies each status-1 payment, saves and broadcasts those at status 2 or 3, and
 * schedules counter plus one while payments remain pending. The counter indexes retryDelays, so
 * the chain ends after the last delay.
 */
package payment;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import app.network.DatabaseHelper;
import app.network.DebugLog;
import app.network.DebugLog.Logger;
import app.network.PaymentRecord;
import app.network.billing.Message;
import app.network.billing.PendingPaymentQueue;

import java.sql.Time;

public class StatusUpdateService extends IntentService {

    /**
     * Milliseconds to wait before each check, by counter: 1, 5 and 15 minutes, then 1, 3 and 12
     * hours, so one start call leads to at most six checks.
     */
    private static final long[] retryDelays = { 60000L, 300000L, 900000L, 3600000L, 10800000L, 43200000L };

 
    public StatusUpdateService() {
        super("mp.StatusUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.debug("StatusUpdateService : onHandleIntent");
        
        if( !PaymentApi.isBroadcastEnabled(this)) {
            DebugLog.warn("Broadcast is disabled, there is no sense, to countinue.");
            return;
        }
        
        // Without a counter extra this is Integer.MAX_VALUE: it never equals the last index, and
        // adding one overflows to Integer.MIN_VALUE, which scheduleAlarm rejects, so such a run
        // never reschedules.
        int requestCounter = intent.getIntExtra("counter", Integer.MAX_VALUE);
        Logger.debug("counter = " + requestCounter);
            
        PendingPaymentQueue pendingPaymentQueue = new PendingPaymentQueue(this);
        Logger.debug("Pending Queue size: " + pendingPaymentQueue.getPendingCount());

        if(pendingPaymentQueue.getPendingCount() > 0) {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
            SQLiteDatabase db = dbHelper.openDatabase();

            Message pending[] = pendingPaymentQueue.loadPendingPayments();
            long now = System.currentTimeMillis();
            for(Message payment : pending) {
                // status 1: still pending
                if(payment.getBillingStatus() == 1) {
                    // Example: a payment created 40 hours ago gives about 4 hours here, which is
                    // positive, so it goes to status 3 without calling verify.
                    if( now - (payment.getCreatedAt() + 129600000L) > 0) {
                        // message timeout (36 hours after creation)
                        payment.setBillingStatus(3);
                    } else {
                        // check billing status
                        try {
                            DebugLog.info("Checking payment status for message: " + payment.getMessageId());
                            PaymentRecord record = new PaymentRecord(this, db);
                            record.setBackgroundMode(true);
                            // The status is read again below, so what verify leaves decides the
                            // outcome; an exception is only logged and the loop goes on.
                            record.verify(payment, null, true, 1, false);
                        } catch (Exception e) {
                            Logger.error("Error while polling payments status.",e);
                        }
                    }

                    boolean shouldBroadcast = (payment.getBillingStatus() == 2);
                    boolean failed = (payment.getBillingStatus() == 3);
                    
                    if (shouldBroadcast || failed) {
                        Logger.debug("StatusUpdateService broadcasting...");
                        payment.save(db);
                        payment.broadcastStatus(this);
                    } 
                    
                    // at the last status update - mark as failed
                    boolean lastAttemptFailed = (payment.getBillingStatus() == 1 && (requestCounter == retryDelays.length - 1));
                    // On the run with counter 5, the last index, a payment still at 1 is forced to
                    // 3 and broadcast, since no later alarm will be set.
                    if (lastAttemptFailed) {
                        payment.setBillingStatus(3);
                        payment.save(db);
                        payment.broadcastStatus(this);
                    }
                } else {
                    DebugLog.info("Payment " + payment.getRequestId() + " is already in final state.");
                }
            }
            DatabaseHelper.getInstance(getApplicationContext()).closeDatabase();

            pendingPaymentQueue.rebuildQueue();

            if (pendingPaymentQueue.getPendingCount() > 0) {
                // reschedule
                scheduleAlarm(this, requestCounter + 1);
            }
        }
    }

    public static void start(Context applicationContext) {
        scheduleAlarm(applicationContext, 0);
    }

    private static void scheduleAlarm(Context applicationContext, int requestCounter) {
        // Counter 6, set after the last run, and the overflowed value both stop the chain here.
        if( requestCounter < 0 || requestCounter >= retryDelays.length ) {
            return;
        }

        long firstRun = System.currentTimeMillis();
        long scheduled = firstRun + retryDelays[requestCounter];

        DebugLog.info("StatusUpdateService : billing status check scheduled to " + new Time(scheduled));
        Intent alarm = new Intent();
        alarm.setClass(applicationContext, StatusUpdateService.class);
        alarm.putExtra("counter", requestCounter);

        // Request code 0 and the same target give every alarm a matching PendingIntent, so a new
        // schedule replaces one still waiting, and FLAG_UPDATE_CURRENT swaps in the new counter.
        PendingIntent sender = PendingIntent.getService(applicationContext, 0, alarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);

        am.set(AlarmManager.RTC_WAKEUP, scheduled, sender);
    }
    
 }
