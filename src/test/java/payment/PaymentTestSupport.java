/*
 * Shared setup for the payment tests: @Before resets the database singleton, gives the device SIM
 * operator 24801, clears the sent-SMS record and starts a BillingServer whose URL HttpRequester
 * reads from a system property; @After stops the server. startPurchase launches the purchase
 * screen bound to a fresh PaymentService, serviceStarted and deliverStartedService hand the
 * screen's start intent to that service, and waitFor, messages and sms let tests wait, read stored
 * payments and inject incoming SMS. serviceXml builds the one-price service these flows expect.
 */
package payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.network.DatabaseHelper;
import app.network.HttpRequester;
import app.network.billing.Message;
import billingserver.BillingServer;

/** Starts the billing stand-in and the SDK the way a host app does. */
abstract class PaymentTestSupport {
    /**
     * Used as the service id in the XML, the purchase request, the preference keys and the cached
     * file name.
     */
    static final String SERVICE = "svc1";
    static final String SECRET = "secret1";
    Application app;
    BillingServer server;
    /**
     * Replaced by each startPurchase call; deliverStartedService and the tests use the newest one.
     */
    PaymentService paymentService;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The singleton is cleared through reflection so each test builds a helper on the current
        // Robolectric application instead of reusing one from an earlier test.
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Tests derive mcc 248 and mnc 01 from this value.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("24801");
        // Cleared so assertions on the last sent SMS see only this test's sends.
        shadowOf(android.telephony.SmsManager.getDefault()).clearLastSentTextMessageParams();
        server = new BillingServer();
        // Not cleared in stopServer; the next @Before overwrites it.
        System.setProperty(HttpRequester.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static String serviceXml(String serviceAttrs, String extra) {
        // The single price has shortcode 1234, keyword KW and the patterns "Thank you" and
        // "Sorry", which the flow tests rely on; serviceAttrs go into the service element and
        // extra follows the price.
        return "<services_api_response version=\"1\"><status code=\"0\" status=\"OK\"/>"
                + "<service id=\"" + SERVICE + "\" " + serviceAttrs + ">"
                + "<info_text><english>Info</english></info_text><legal_text><english>Legal</english></legal_text>"
                + "<price amount=\"0.99\" currency=\"EUR\" code=\"P1\" display=\"Gold pack\" keyword=\"KW\" shortcode=\"1234\""
                + " vat_included=\"true\"><confirmation_profile confirmation_pattern=\"Thank you\" failed_pattern=\"Sorry\"/></price>"
                + extra + "</service></services_api_response>";
    }

    /** The host's start: a purchase request launches the purchase screen, bound to its service. */
    ActivityController<PaymentActivity> startPurchase(String productName, boolean consumable) {
        // A new service on each call, with its binder registered so the activity's bindService
        // reaches this instance.
        paymentService = Robolectric.buildService(PaymentService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PaymentService.class), paymentService.onBind(null));
        Intent intent = new PaymentRequest.PaymentBuilder().setService(SERVICE, SECRET).setConsumable(consumable)
                .setProductName(productName).setDisplayString("Gold").build().createIntent(app);
        // setup() takes the activity through create, start and resume, so it has already begun its
        // work when returned.
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup();
    }

    /**
     * Holds the matching start intent between serviceStarted and deliverStartedService.
     */
    private Intent command;

    /** True once the purchase screen has started PaymentService with a service to pay for. */
    boolean serviceStarted() {
        // Drains every recorded start and keeps the last one carrying the service extra; the
        // others are dropped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.hasExtra("com.fortumo.android.extra.SERVICE")) {
                command = i;
            }
        }
        // Stays true until deliverStartedService clears command, so deliver before waiting for the
        // next start.
        return command != null;
    }

    /** The platform's part: the started PaymentService gets its command. */
    void deliverStartedService() {
        // Precondition: serviceStarted has returned true, or command is null here.
        paymentService.onStartCommand(command, 0, 1);
        command = null;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 seconds; each round runs 20 ms of main-looper time and sleeps 20 ms of
        // real time so background threads can make progress.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    List<Message> messages(String where) {
        SQLiteDatabase db = DatabaseHelper.getInstance(app).openDatabase();
        try {
            // "pending" selects billing-pending messages; any other value, such as "all", selects
            // all stored payments.
            return "pending".equals(where) ? Message.findBillingPending(db) : Message.findPendingPayments(db);
        } finally {
            // Closed in finally so each openDatabase is matched even when the query throws.
            DatabaseHelper.getInstance(app).closeDatabase();
        }
    }

    /** An incoming SMS as the platform broadcasts it (one UCS-2 SMS-DELIVER PDU). */
    static Intent sms(String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // UTF-16BE takes two bytes per character.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(0);
        pdu.write(4);
        pdu.write(4);
        pdu.write(0x81);
        pdu.write(0x21);
        pdu.write(0x43);
        pdu.write(0);
        pdu.write(8);
        pdu.writeBytes(new byte[] { 0x21, 0x20, 0x11, 0x01, 0, 0, 0 });
        // The length byte is the text's byte count, so "Sorry, not billed", 17 characters, gives
        // 34; write keeps only the low eight bits, so bodies must stay within 127 characters.
        pdu.write(text.length);
        pdu.writeBytes(text);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // One PDU in the pdus array plus the 3gpp format, the extras of the platform's
        // SMS_RECEIVED broadcast.
        intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
        intent.putExtra("format", "3gpp");
        return intent;
    }
}
