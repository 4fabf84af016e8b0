/*
 * Robolectric tests of the payment layer that write payment records straight into the SQLite
 * store, then run the status-polling service, API calls and statistics against the server and app
 * fixtures inherited from PaymentTestSupport. Billing statuses in these assertions are 1 as
 * stored, 2 once the server marks the request billed, and 3 for a payment that stays pending too
 * long or at the last check. Each test first registers SERVICE with the server, then adds records
 * and reads back statuses, broadcasts or uploads.
 */
package payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.network.DatabaseHelper;
import app.network.ProductInfo;
import app.network.billing.Message;
import app.network.billing.PendingPaymentQueue;

@RunWith(RobolectricTestRunner.class)
public class PaymentApiTest extends PaymentTestSupport {

    /**
     * createdAgo is in milliseconds and back-dates the record's creation time from now.
     */
    private Message storedPending(long createdAgo) {
        SQLiteDatabase db = DatabaseHelper.getInstance(app).openDatabase();
        Message m = new Message.Builder(SERVICE, SECRET, System.currentTimeMillis() - createdAgo)
                .setPriceDetails("0.99", "EUR", null, null, null).setUserId("u1").setProduct("Gold", 1).build();
        m.setBillingStatus(1);
        m.save(db);
        m.save(db);
        // Releases the helper's database after the openDatabase call above.
        DatabaseHelper.getInstance(app).closeDatabase();
        return m;
    }

    @Test
    public void pendingQueueAndStatusPollingSettlePendingPayments() throws Exception {
        server.addService(SERVICE, SECRET, serviceXml("", ""));
        // With broadcasts enabled, status changes send PAYMENT_STATUS_CHANGED, which the test
        // counts later.
        app.getSharedPreferences("com.fortumo.android.PREFS", 0).edit().putBoolean("broadcast_enabled", true).commit();
        Message paid = storedPending(0);
        // 37 * 3600 * 1000 = 133,200,000 ms, or 37 hours ago; this record is never billed and is
        // expected to end with status 3.
        Message expired = storedPending(37 * 3600 * 1000L);
        server.markBilled(paid.getRequestId());
        PendingPaymentQueue queue = new PendingPaymentQueue(app);
        queue.rebuildQueue();
        // Before polling, both the billed record and the expired record count as pending.
        assertEquals(2, queue.getPendingCount());
        StatusUpdateService.start(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertTrue("polling is scheduled", shadowOf(alarms).getNextScheduledAlarm() != null);

        // The handler is called directly with counter 0, so the status check runs without waiting
        // for the alarm.
        Robolectric.buildIntentService(StatusUpdateService.class).create().get()
                .onHandleIntent(new Intent().putExtra("counter", 0));
        assertEquals(0, queue.getPendingCount());
        List<Message> settled = messages("all");
        // Only the record the server billed is listed afterwards, not the expired one.
        assertEquals("billed on the server", 1, settled.size());
        assertEquals(paid.getRequestId(), settled.get(0).getRequestId());
        // One broadcast for each settled record: the billed one and the expired one.
        assertEquals(2, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "mp.info.PAYMENT_STATUS_CHANGED".equals(i.getAction())).count());
        assertEquals(3, PaymentApi.getPurchaseById(app, expired.getMessageId()).getBillingStatus());
    }

    @Test
    public void theLastStatusCheckReportsAPaymentStillPendingAsFailed() throws Exception {
        server.addService(SERVICE, SECRET, serviceXml("", ""));
        app.getSharedPreferences("com.fortumo.android.PREFS", 0).edit().putBoolean("broadcast_enabled", true).commit();
        Message pending = storedPending(0);
        new PendingPaymentQueue(app).rebuildQueue();
        Robolectric.buildIntentService(StatusUpdateService.class).create().get()
                .onHandleIntent(new Intent().putExtra("counter", 5));
        assertEquals(3, PaymentApi.getPurchaseById(app, pending.getMessageId()).getBillingStatus());
        assertEquals("listeners hear of the failure", 1, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "mp.info.PAYMENT_STATUS_CHANGED".equals(i.getAction())).count());
    }

    @Test
    public void apiCallsAnswerFromStoredRecords() throws Exception {
        server.addService(SERVICE, SECRET, serviceXml("", ""));
        Message m = storedPending(0);
        assertEquals(1, PaymentApi.getPurchaseById(app, m.getMessageId()).getBillingStatus());
        server.markBilled(m.getRequestId());
        // No polling runs in between, yet after markBilled the same lookup reports status 2.
        assertEquals(2, PaymentApi.getPurchaseById(app, m.getMessageId()).getBillingStatus());
        List<PaymentResult> history = PaymentApi.getPurchaseHistory(app, SERVICE, SECRET, 5);
        assertEquals(1, history.size());
        // The history entry's payment code is the record's request id.
        assertEquals(m.getRequestId(), history.get(0).getPaymentCode());

        AtomicBoolean supported = new AtomicBoolean();
        Thread caller = new Thread(() -> supported.set(PaymentApi.isOperatorSupported(app, SERVICE, SECRET)));
        caller.start();
        // join waits for the call to finish, so supported is read only after it has been set.
        caller.join();
        assertTrue(supported.get());
        List products = PaymentApi.fetchPurchases(app, SERVICE, SECRET);
        assertEquals("P1", ((ProductInfo) products.get(0)).code);
    }

    @Test
    public void statisticsAreKeptOfflineAndUploadedOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Statistics.startSession(app);
        Statistics.logEvent("offline event");
        Statistics.endSession(app);
        File saved = new File(app.getCacheDir(), "session-data.file");
        // The offline session is written to session-data.file in the cache directory.
        waitFor(saved::exists);

        shadowOf(cm).setActiveNetworkInfo(online);
        Statistics.startSession(app);
        Statistics.logEvent("online event");
        Statistics.endSession(app);
        // Going online removes the file, and a single upload carries both the saved offline event
        // and the new online one.
        waitFor(() -> !saved.exists());
        String upload = server.statistics().get(0);
        assertTrue(upload.contains("offline event") && upload.contains("online event"));
    }
}
