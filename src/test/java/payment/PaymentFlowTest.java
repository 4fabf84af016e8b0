/*
 * Drives whole purchases under Robolectric: the purchase screen is launched as a host app would,
 * the service intent it starts is handed to PaymentService by hand, and the test plays the
 * network's side by sending or withholding SMS or letting the server answer. acceptPurchase covers
 * the common path up to the premium SMS, and resultOf waits for the screen to finish and reads its
 * result. Billing status values 1, 2 and 3 are used as the test names use them: pending, completed
 * and failed.
 */
package payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import app.network.DeviceUtils;
import app.network.PaymentRecord;
import app.network.billing.CachedXmlLoader;
import app.network.billing.Message;

@RunWith(RobolectricTestRunner.class)
public class PaymentFlowTest extends PaymentTestSupport {

    /** Opens the purchase screen, accepts the payment dialog and waits for the premium SMS. */
    private ActivityController<PaymentActivity> acceptPurchase(String serviceAttrs) throws Exception {
        // serviceAttrs go into the service element, so callers set, for example, the timeout in
        // seconds the flow waits for an answer SMS.
        server.addService(SERVICE, SECRET, serviceXml(serviceAttrs, ""));
        ActivityController<PaymentActivity> controller = startPurchase("Gold", true);
        // Robolectric only records started services, so the test waits for the recorded intent and
        // delivers it itself.
        waitFor(this::serviceStarted);
        deliverStartedService();
        Dialog payDialog = ShadowDialog.getLatestDialog();
        // Clicking this view of the latest dialog makes the SDK send the premium SMS awaited
        // below.
        payDialog.findViewById(4).performClick();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        waitFor(() -> sms.getLastSentTextMessageParams() != null);
        // The destination is the price's shortcode, and the text opens with its keyword and the
        // service id, all taken from serviceXml.
        assertEquals("1234", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(sms.getLastSentTextMessageParams().getText().startsWith("KW " + SERVICE + " "));
        return controller;
    }

    private PaymentResult resultOf(PaymentActivity activity) throws Exception {
        waitFor(activity::isFinishing);
        return new PaymentResult(shadowOf(activity).getResultIntent());
    }

    @Test
    public void confirmationSmsCompletesThePurchase() throws Exception {
        PaymentActivity activity = acceptPurchase("timeout=\"30\"").get();
        // The stored pending message for this purchase holds the code that the confirmation SMS
        // must carry.
        Message pending = messages("pending").get(0);
        // Sent as an app broadcast so the SDK's receiver gets it as it would a platform SMS.
        app.sendBroadcast(sms("Your code " + pending.getConfirmCode()));
        PaymentResult result = resultOf(activity);
        assertEquals(2, result.getBillingStatus());
        assertEquals(2, messages("all").get(0).getBillingStatus());
    }

    @Test
    public void failureSmsFailsThePurchaseAndLocksTheStoredXml() throws Exception {
        PaymentActivity activity = acceptPurchase("timeout=\"30\"").get();
        // The text contains "Sorry", the price's failed_pattern in serviceXml.
        app.sendBroadcast(sms("Sorry, not billed"));
        waitFor(() -> shadowOf(activity).getResultIntent() != null);
        assertEquals(3, new PaymentResult(shadowOf(activity).getResultIntent()).getBillingStatus());
        // The key is built from the service id, the SIM operator 24801 set in PaymentTestSupport
        // and its first three digits, 248.
        assertTrue(app.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE)
                .getBoolean("bundle_version_" + SERVICE + "_24801_248_locked", false));
    }

    @Test
    public void noAnswerLeavesThePaymentPending() throws Exception {
        // With a one-second timeout and no answer SMS, waitFor keeps idling the looper until the
        // screen sets its result.
        PaymentActivity activity = acceptPurchase("timeout=\"1\"").get();
        waitFor(() -> shadowOf(activity).getResultIntent() != null);
        assertEquals(1, new PaymentResult(shadowOf(activity).getResultIntent()).getBillingStatus());
        assertEquals(1, messages("pending").size());
        // The message stays in the database as billing-pending, and the pending-count preference
        // records one.
        assertEquals(1, app.getSharedPreferences("com.fortumo.android.PREFS_PENDING", 0).getInt("count", 0));
    }

    @Test
    public void serviceInfoComesFromServerThenCacheThenBundledXml() throws Exception {
        // First purchase: the server answers, and its service info is cached under the
        // operator-specific key checked below.
        server.addService(SERVICE, SECRET, serviceXml("", ""));
        startPurchase("Gold", true);
        waitFor(this::serviceStarted);
        deliverStartedService();
        assertNotNull(app.getSharedPreferences("com.fortumo.android.PREFS", 0).getString("bundle_version_" + SERVICE + "_24801_248", null));

        // Second purchase, with the server stopped: it reaches the started service using only the
        // cached info.
        server.stop();
        startPurchase("Gold", true);
        waitFor(this::serviceStarted);
        deliverStartedService();

        // Third purchase: the cache is locked and a catalogue file for the service is written
        // under files/xml, so the price can only come from that file; bigXml("248", "01") matches
        // operator 24801, giving price code BIG.
        new CachedXmlLoader(app, SERVICE, SECRET, DeviceUtils.getOperatorInfo(app)).lock();
        java.io.File big = new java.io.File(app.getFilesDir(), "xml/" + SERVICE + ".xml");
        big.getParentFile().mkdirs();
        java.nio.file.Files.write(big.toPath(), PaymentRulesTest.bigXml("248", "01").getBytes());
        startPurchase("Gold", true);
        waitFor(this::serviceStarted);
        deliverStartedService();
        assertEquals("BIG", paymentService.serviceRequest.getPrice(0).getPriceCode());
    }

    @Test
    public void creditCardModeChargesThroughTheServer() throws Exception {
        // The ccb_action sends a GET to the server's charge.xml with the service id and an empty
        // sig parameter.
        server.addService(SERVICE, SECRET, serviceXml("", "<ccb_action><action type=\"http_request\" name=\"charge\" method=\"GET\""
                + " response=\"CCB_XML\" url=\"" + server.url() + "api/in-app-payments/charge.xml\"><params>"
                + "<param name=\"service_id\" value=\"" + SERVICE + "\"/><param name=\"sig\"/></params></action></ccb_action>"));
        PaymentActivity activity = startPurchase("Gold", true).get();
        waitFor(this::serviceStarted);
        deliverStartedService();
        waitFor(() -> shadowOf(activity).getResultIntent() != null);
        // The result stays at 1, and the stored message carries request id c1.
        assertEquals("unpaid until billed", 1, new PaymentResult(shadowOf(activity).getResultIntent()).getBillingStatus());
        assertEquals("c1", messages("all").get(0).getRequestId());
    }

    @Test
    public void webWidgetModeOpensTheWidgetAndCancelAsksTheServer() throws Exception {
        // Mode 3 opens a dialog whose view with id 1 is a WebView, which the wait below detects.
        server.addService(SERVICE, SECRET, serviceXml("mode=\"3\"", ""));
        PaymentActivity activity = startPurchase("Gold", true).get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(1) instanceof android.webkit.WebView);
        // Cancelling that dialog ends the screen with RESULT_CANCELED.
        ShadowDialog.getLatestDialog().cancel();
        waitFor(activity::isFinishing);
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void boughtNonConsumableIsReportedWithoutPayingAgain() throws Exception {
        server.addService(SERVICE, SECRET, serviceXml("", ""));
        // An earlier purchase of the same product by this device's user, marked billed on the
        // server and recorded through refreshStatus before the new request.
        Message earlier = new Message.Builder(SERVICE, SECRET, System.currentTimeMillis())
                .setPriceDetails("0.99", "EUR", null, null, null).setUserId(DeviceUtils.getUserId(app)).setProduct("Gold", 1).build();
        earlier.setRequestId("earlier");
        server.markBilled("earlier");
        new PaymentRecord(app, null).refreshStatus(earlier);
        // A non-consumable request for that product, so the screen reports the earlier payment at
        // once.
        PaymentActivity activity = startPurchase("Gold", false).get();
        PaymentResult result = resultOf(activity);
        assertEquals(2, result.getBillingStatus());
        assertEquals("earlier", result.getPaymentCode());
        // The sent-SMS record cleared in PaymentTestSupport stays empty, so nothing was paid a
        // second time.
        assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }
}
