/*
 * Parses the XML response of an http_request action in one pass with a pull parser. It keeps the
 * request id, the result text and URL, and the first action element, which is built through
 * ActionFactory. Call parse first and the getters after it; before parse, or when an element is
 * absent, they return null. A non-zero status code or malformed XML ends parsing with
 * NetworkException, which is an IOException.
 */
package app.network;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

import app.network.billing.ActionFactory;
import app.network.billing.Message;
import app.network.billing.PaymentProvider;
import app.network.billing.PaymentService;

/**
 * Reads the billing server's answer to an http_request action:
 * &lt;response&gt; with &lt;status code="0" status=""/&gt; (non-zero: NetworkException),
 * &lt;payment request_id=""/&gt; (the payment's new request id), &lt;result text="" url=""/&gt;
 * and at most one &lt;action .../&gt; to run next.
 */
public class FetchCallback {
    private final Context context;
    private final PaymentService service;
    private final Message message;
    private String result;
    private String resultText;
    private String resultUrl;
    private PaymentProvider nextAction;

    public FetchCallback(Context context, PaymentService service, Message message) {
        this.context = context;
        this.service = service;
        this.message = message;
    }

    public void parse(InputStream in) throws IOException {
        try {
            XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
            p.setInput(in, null);
            // Only start tags matter, and tag names are compared without regard to case.
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = p.getName();
                if (name.equalsIgnoreCase("status")) {
                    // Any code other than 0, the -5 fallback included, stops parsing; values read
                    // before the status element are kept.
                    int code = (int) XmlUtils.getLongAttribute(p, "code", -5);
                    if (code != 0) {
                        throw new NetworkException(true, code, p.getAttributeValue(null, "status"));
                    }
                } else if (name.equalsIgnoreCase("payment")) {
                    // A later payment element overwrites the request id taken from an earlier one.
                    result = p.getAttributeValue(null, "request_id");
                } else if (name.equalsIgnoreCase("result")) {
                    resultText = p.getAttributeValue(null, "text");
                    resultUrl = p.getAttributeValue(null, "url");
                } else if (name.equalsIgnoreCase("action") && nextAction == null) {
                    // Once one action has been parsed, later action elements are skipped.
                    nextAction = ActionFactory.parseAction(context, service, p, 3);
                }
            }
        } catch (XmlPullParserException e) {
            // Malformed XML also reports -5, with the message's request id in the text; the
            // four-argument constructor is not used, so shouldLock is true.
            throw new NetworkException(true, -5, "malformed response for " + message.getRequestId());
        }
    }

    public String getResult() {
        return result;
    }

    public PaymentProvider getNextAction() {
        return nextAction;
    }

    public String getResultText() {
        return resultText;
    }

    public String getResultUrl() {
        return resultUrl;
    }
}
