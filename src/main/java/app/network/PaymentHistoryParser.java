/*
 * Turns a payment-list XML stream into Message objects, one for each payment element wherever it
 * sits, in document order. Each element's attributes are read while the parser is on its start
 * tag. Service id, creation time, price, user and product go through the Message builder, while
 * request id and status are set on the built message. A malformed document comes out as a
 * NetworkException with code -5 rather than an XmlPullParserException, so callers only handle
 * IOException.
 */
package app.network;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.network.billing.Message;

/**
 * Reads the server's payment list: payment elements with service_id, request_id, user_id,
 * product, product_type, status (CONFIRMED, BILLFAIL or NOTCONFIRMED), created_at (ms),
 * price_amount, price_currency, credit_amount, credit_name and sku attributes.
 */
public class PaymentHistoryParser {
    /**
     * A document without payment elements yields an empty list, not null.
     */
    public List<Message> parse(InputStream in) throws IOException {
        List<Message> messages = new ArrayList<Message>();
        try {
            XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
            p.setInput(in, null);
            // Walks every event to the end of the document. The name test ignores case, so
            // "Payment" also matches, and any child content of a payment element is passed over.
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG && p.getName().equalsIgnoreCase("payment")) {
                    // The second builder argument is always null here. The creation time comes
                    // from created_at, with the current clock value passed as the fallback.
                    Message m = new Message.Builder(p.getAttributeValue(null, "service_id"), null,
                            XmlUtils.getLongAttribute(p, "created_at", System.currentTimeMillis()))
                            .setPriceDetails(p.getAttributeValue(null, "price_amount"),
                                    p.getAttributeValue(null, "price_currency"),
                                    p.getAttributeValue(null, "credit_amount"),
                                    p.getAttributeValue(null, "credit_name"),
                                    p.getAttributeValue(null, "sku"))
                            .setUserId(p.getAttributeValue(null, "user_id"))
                            .setProduct(p.getAttributeValue(null, "product"),
                                    (int) XmlUtils.getLongAttribute(p, "product_type", 0))
                            .build();
                    // Request id and status are applied after build(). A status is applied only
                    // when the attribute is present, so a missing one leaves whatever status the
                    // builder gave.
                    m.setRequestId(p.getAttributeValue(null, "request_id"));
                    String status = p.getAttributeValue(null, "status");
                    if (status != null) {
                        m.applyStatusString(status);
                    }
                    messages.add(m);
                }
            }
        } catch (XmlPullParserException e) {
            // Uses the same code, -5, that ServiceInfoXmlParser gives to parse failures.
            throw new NetworkException(true, -5, "malformed payment list: " + e.getMessage());
        }
        return messages;
    }
}
