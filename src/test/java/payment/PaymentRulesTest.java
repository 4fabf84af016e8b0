/*
 * Checks the payment SDK's parsing and status rules without running a purchase:
 * BigXmlServiceParser choosing the country and prices that match the device's operator, a parsed
 * service keeping its dcb actions through toBundle, how a message's billing status changes, and
 * how polled history merges with stored payments. Parsing runs against operator 24801 set in
 * PaymentTestSupport, so mcc 248 and mnc 01 count as the device's network.
 */
package payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.network.BigXmlServiceParser;
import app.network.DatabaseHelper;
import app.network.DeviceUtils;
import app.network.NetworkException;
import app.network.PaymentHistoryRequest;
import app.network.PaymentRecord;
import app.network.ServiceInfoXmlParser;
import app.network.billing.Message;
import app.network.billing.PaymentDetails;
import app.network.billing.PaymentService;

@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest extends PaymentTestSupport {

    /** A service catalogue: country 244 (no match), then 248 with operators 01 and 02. */
    static String bigXml(String mcc, String mnc) {
        return "<services_api_response version=\"8.0\"><status code=\"0\"/><service id=\"" + SERVICE + "\"><countries>"
                + "<country vat=\"24\" timeout=\"60\"><mcc_codes><mcc code=\"244\"/></mcc_codes>"
                + "<prices><price amount=\"9\" currency=\"EUR\" code=\"FI\"><message_profile all_operators=\"true\" keyword=\"F\" shortcode=\"1\"/></price></prices>"
                + "<info_text><english>i</english></info_text><legal_text><english>l</english></legal_text></country>"
                + "<country vat=\"20\" timeout=\"45\"><mcc_codes><mcc code=\"" + mcc + "\"/></mcc_codes>"
                + "<prices><price amount=\"1\" currency=\"EUR\" code=\"BIG\"><message_profile keyword=\"K\" shortcode=\"2\"><operators>"
                + "<operator><mnc_codes><mnc code=\"" + mnc + "\"/><mnc code=\"02\"/></mnc_codes></operator>"
                + "</operators></message_profile></price></prices>"
                + "<info_text><english>i</english></info_text><legal_text><english>l</english></legal_text></country>"
                + "</countries></service></services_api_response>";
    }

    private PaymentService parse(String xml) throws Exception {
        return new BigXmlServiceParser(app, SERVICE, SECRET, DeviceUtils.getOperatorInfo(app))
                .parse(new ByteArrayInputStream(xml.getBytes()));
    }

    /**
     * fail throws AssertionError, which this catch for NetworkException lets through, so a parse
     * that succeeds fails the test and the final return is not reached.
     */
    private int errorOf(String xml) throws Exception {
        try {
            parse(xml);
            fail("parsed");
        } catch (NetworkException e) {
            return e.getErrorCode();
        }
        return 0;
    }

    @Test
    public void bigXmlKeepsTheCountryAndPricesOfTheDeviceNetwork() throws Exception {
        // Operator 24801 matches the second country (mcc 248, mnc 01), giving one price, BIG with
        // shortcode 2, and that country's timeout of 45.
        PaymentService service = parse(bigXml("248", "01"));
        assertEquals(1, service.getPriceCount());
        assertEquals("BIG", service.getPrice(0).getPriceCode());
        assertEquals("2", service.getPrice(0).getShortcode());
        assertEquals(45, service.getTimeout());
        // The catalogue lists 244 and 249 but not 248, giving error 5.
        assertEquals("no country for mcc", 5, errorOf(bigXml("249", "01")));
        // The second country lists mnc 05 and, after the replace, 03; neither is 01, giving error
        // 7.
        assertEquals("no network for mnc", 7, errorOf(bigXml("248", "05").replace("\"02\"", "\"03\"")));
        // A declared version of 6.0 instead of 8.0 gives -6.
        assertEquals("version", -6, errorOf(bigXml("248", "01").replace("8.0", "6.0")));
        // The replace swaps the second country's timeout for disabled="true", giving -9.
        assertEquals("disabled", -9, errorOf(bigXml("248", "01").replace("timeout=\"45\"", "disabled=\"true\"")));
        String otherOperatorsPrice = "<price amount=\"5\" currency=\"EUR\" code=\"OTHER\"><message_profile keyword=\"O\" shortcode=\"3\"><operators>"
                + "<operator><mnc_codes><mnc code=\"09\"/></mnc_codes></operator></operators></message_profile></price></prices>"
                + "<info_text><english>i</english></info_text><legal_text><english>l</english></legal_text></country></countries>";
        // The replaced text occurs only at the end, where </country> is followed by </countries>,
        // so price OTHER for mnc 09 is added after BIG in the matching country; the count stays 1
        // because 09 is not the device's mnc.
        assertEquals("a later price for other networks only", 1, parse(bigXml("248", "01").replace("</prices><info_text><english>i</english></info_text><legal_text><english>l</english></legal_text></country></countries>", otherOperatorsPrice)).getPriceCount());
    }

    @Test
    public void savingTheServiceKeepsItsDcbActions() throws Exception {
        String action = "<action type=\"http_request\" name=\"charge\" method=\"GET\" response=\"CCB_XML\" url=\"" + server.url() + "charge.xml\"/>";
        // A service read by ServiceInfoXmlParser in mode 1 with one dcb action.
        PaymentService service = new ServiceInfoXmlParser(app, SERVICE, SECRET)
                .parse(new ByteArrayInputStream(serviceXml("mode=\"1\"", "<dcb_actions>" + action + "</dcb_actions>").getBytes()));
        service.toBundle();
        assertEquals("as the purchase screen saves its state", 1, service.getDcbActionCount());
    }

    /**
     * Builds a message from a service holding only the price from parsePrice, for user u1.
     */
    static Message message() {
        PaymentService service = new PaymentService(SERVICE, SECRET);
        service.addPrice(parsePrice());
        return new Message.Builder(service).applyCode(0).setUserId("u1").setProduct("Gold", 0).build();
    }

    static PaymentDetails parsePrice() {
        PaymentDetails price = new PaymentDetails();
        price.setPriceCode("P1");
        price.setConfirmPattern("Thank you");
        price.setFailedPattern("Sorry");
        return price;
    }

    @Test
    public void finalStatusesStayAndUnknownStatusesChangeNothing() {
        Message m = message();
        // NOTCONFIRMED is accepted and sets status 1.
        assertTrue(m.applyStatusString("NOTCONFIRMED"));
        assertEquals(1, m.getBillingStatus());
        // An unknown status string returns false and leaves the status at 1.
        assertFalse(m.applyStatusString("SOMETHING"));
        // Lower-case confirmed is accepted and moves the status to 2.
        assertTrue(m.applyStatusString("confirmed"));
        assertEquals(2, m.getBillingStatus());
        // Once the status is 2, BILLFAIL is refused and the status stays 2.
        assertFalse(m.applyStatusString("BILLFAIL"));
        assertEquals(2, m.getBillingStatus());
    }

    @Test
    public void historyAddsOnlyPaymentsNotAlreadyStored() throws Exception {
        SQLiteDatabase db = DatabaseHelper.getInstance(app).openDatabase();
        // A stored payment with request id known and status 1, saved before the history is polled.
        Message local = message();
        local.setPriceAmount("0.99");
        local.setRequestId("known");
        local.setBillingStatus(1);
        local.save(db);
        server.addService(SERVICE, SECRET, serviceXml("", ""));
        // The server marks both ids billed; known is already stored, new is not.
        for (String code : new String[] { "known", "new" }) {
            Message m = message();
            m.setRequestId(code);
            m.setPriceAmount("0.99");
            server.markBilled(code);
            new PaymentRecord(app, null).refreshStatus(m);
        }
        assertTrue(new PaymentHistoryRequest(app, SERVICE, SECRET, "u1", "d1", db).pollHistory(5));
        // Two stored payments means known was not stored a second time while new was added.
        assertEquals(2, Message.findPendingPayments(db).size());
        assertEquals(1, Message.findBillingPending(db).size());
        // Matches the openDatabase call at the start of the test.
        DatabaseHelper.getInstance(app).closeDatabase();
    }
}
