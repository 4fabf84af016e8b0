/*
 * Checks how SmsMessageProcessor sorts incoming texts for a built message. The confirmation code
 * or the price's confirm pattern counts as a confirmation. The reference code or the failed
 * pattern counts as a failure. Neither code matches the other kind.
 */
package app.network.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsMatchTest {
    @Test
    public void confirmationAndFailureSmsAreMatchedByCodeOrPattern() {
        PaymentService service = new PaymentService("svc1", "secret1");
        PaymentDetails price = new PaymentDetails();
        price.setPriceCode("P1");
        price.setConfirmPattern("Thank you");
        price.setFailedPattern("Sorry");
        service.addPrice(price);
        Message m = new Message.Builder(service).applyCode(0).setUserId("u1").setProduct("Gold", 0).build();
        m.setRequestId("r1");
        SmsMessageProcessor processor = new SmsMessageProcessor();
        // The confirmation code is five digits; the reference code is "e" followed by five digits.
        assertTrue(m.getConfirmCode().matches("\\d{5}") && m.getReferenceCode().matches("e\\d{5}"));
        assertTrue(processor.matchesConfirmation("code " + m.getConfirmCode(), m));
        assertTrue(processor.matchesConfirmation("Thank you!", m));
        // Containing the reference code is not enough to count as a confirmation.
        assertFalse(processor.matchesConfirmation("ref " + m.getReferenceCode(), m));
        assertTrue(SmsMessageProcessor.matchesFailure("ref " + m.getReferenceCode(), m));
        assertTrue(SmsMessageProcessor.matchesFailure("Sorry", m));
        // Likewise, the confirmation code does not signal a failure.
        assertFalse(SmsMessageProcessor.matchesFailure("code " + m.getConfirmCode(), m));
    }
}
