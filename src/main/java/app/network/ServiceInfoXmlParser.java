/*
 * Builds a PaymentService from a service definition with one pull parser kept in p and shared by
 * every helper. parse scans the whole document: the root's version is saved for getVersion, a
 * non-zero status code stops with a NetworkException, and each service element goes to
 * parseService. Each helper starts on an element's start tag and consumes events up to its end tag
 * at the same depth, so the caller's loop resumes after that element. Once the document ends,
 * service.validate() runs before the service is returned.
 */
package app.network;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

import app.network.billing.ActionFactory;
import app.network.billing.PaymentDetails;
import app.network.billing.PaymentService;
import app.network.billing.WebWidget;

/**
 * Reads the service definition of one operator (the cached "small" XML):
 * <pre>
 * &lt;services_api_response version="V"&gt;
 *   &lt;status code="0" status="text"/&gt;            non-zero code: NetworkException(code, text)
 *   &lt;service id="" mode="0 sms|1 dcb|3 widget" virtual_credit_sales="" vat="" timeout=""
 *       credit_name="" sandbox="" show_history="" skip_payment_dialog="" reverse_buttons=""
 *       pending_text_disabled="" alternative_flow="" web_widget=""&gt;
 *     &lt;info_text|legal_text|pending_text&gt;&lt;local/&gt;&lt;english/&gt;&lt;/...&gt;
 *     &lt;footer_text link_text="" link_url=""&gt;text&lt;/footer_text&gt;
 *     &lt;support email="" phone="" website=""/&gt;
 *     &lt;confirmation_text/&gt; &lt;confirmation_html/&gt;
 *     &lt;price amount="" currency="" code="" display="" keyword="" shortcode="" vat_included="" sku=""&gt;
 *       &lt;credits name="" amount="" display="" description="" multiplier=""/&gt;
 *       &lt;confirmation_profile confirmation_pattern="" failed_pattern=""/&gt;
 *       &lt;opt_in_profile shortcode="" keyword="" mt_pattern="" mo_pattern="" optional=""/&gt;
 *     &lt;/price&gt;
 *     &lt;dcb_actions&gt;&lt;action .../&gt;&lt;/dcb_actions&gt;
 *     &lt;ccb_action encryption_key=""&gt;&lt;action .../&gt;&lt;/ccb_action&gt;
 *     &lt;cancel_action&gt;&lt;action .../&gt;&lt;/cancel_action&gt;
 *   &lt;/service&gt;
 * &lt;/services_api_response&gt;
 * </pre>
 * Actions follow ActionFactory.
 */
public class ServiceInfoXmlParser {
    /**
     * p is shared by all helpers, so one instance should parse one stream at a time.
     */
    private final Context context;
    private final PaymentService service;
    private String version;
    private XmlPullParser p;

    /**
     * The service starts with only the requested id and secret. parseService checks the document's
     * id against it.
     */
    public ServiceInfoXmlParser(Context context, String serviceId, String secret) {
        this.context = context;
        this.service = new PaymentService(serviceId, secret);
    }

    /**
     * Null until a root element with a version attribute has been read.
     */
    public String getVersion() {
        return version;
    }

    public PaymentService parse(InputStream in) throws IOException {
        try {
            p = XmlPullParserFactory.newInstance().newPullParser();
            p.setInput(in, null);
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = p.getName();
                if (name.equalsIgnoreCase("services_api_response")) {
                    version = p.getAttributeValue(null, "version");
                } else if (name.equalsIgnoreCase("status")) {
                    // A missing code counts as -5, so a status element without a code also fails.
                    // For example, code="0" passes, and code="7" throws with code 7 and the status
                    // text.
                    int code = (int) XmlUtils.getLongAttribute(p, "code", -5);
                    if (code != 0) {
                        throw new NetworkException(true, code, p.getAttributeValue(null, "status"));
                    }
                } else if (name.equalsIgnoreCase("service")) {
                    parseService();
                }
            }
        } catch (XmlPullParserException e) {
            throw new NetworkException(true, -5, "xppe: " + e.getMessage());
        }
        // Runs after the whole document, including when no service element was found.
        service.validate();
        return service;
    }

    private void parseService() throws IOException, XmlPullParserException {
        // The id attribute must equal the requested id exactly. A missing attribute also fails,
        // since equals(null) is false.
        if (!service.getServiceId().equals(p.getAttributeValue(null, "id"))) {
            throw new NetworkException(true, -3, "Service ID does not match the one requested.");
        }
        // Absent attributes take the defaults given here: mode 0, timeout 60, and false for the
        // flags.
        service.setDcbMode((int) XmlUtils.getLongAttribute(p, "mode", 0));
        service.setVirtualCreditSales(XmlUtils.getBooleanAttribute(p, "virtual_credit_sales", false));
        service.setVat(p.getAttributeValue(null, "vat"));
        service.setTimeout(XmlUtils.getLongAttribute(p, "timeout", 60));
        service.setCreditName(p.getAttributeValue(null, "credit_name"));
        service.setSandbox(XmlUtils.getBooleanAttribute(p, "sandbox", false));
        service.setShowHistory(XmlUtils.getBooleanAttribute(p, "show_history", false));
        service.setSkipPaymentDialog(XmlUtils.getBooleanAttribute(p, "skip_payment_dialog", false));
        service.setActive(XmlUtils.getBooleanAttribute(p, "reverse_buttons", false));
        // Inverted, so pending text stays on unless pending_text_disabled is true.
        service.setPendingTextEnabled(!XmlUtils.getBooleanAttribute(p, "pending_text_disabled", false));
        service.setAlternativeFlow(p.getAttributeValue(null, "alternative_flow"));
        // Assigned to a static field rather than the service, so the most recently parsed service
        // sets it for everything that reads it.
        WebWidget.active = XmlUtils.getBooleanAttribute(p, "web_widget", false);
        int depth = p.getDepth();
        // Stops only at an end tag back at the service's own depth. End tags of deeper children do
        // not end the loop.
        for (int e = p.next(); !(e == XmlPullParser.END_TAG && p.getDepth() == depth); e = p.next()) {
            if (e != XmlPullParser.START_TAG) {
                continue;
            }
            String name = p.getName().toLowerCase();
            if (name.equals("info_text") || name.equals("legal_text") || name.equals("pending_text")) {
                parseTexts(name);
            } else if (name.equals("footer_text")) {
                service.setFooterLinkText(p.getAttributeValue(null, "link_text"));
                service.setFooterLinkUrl(p.getAttributeValue(null, "link_url"));
                // nextText moves to the end tag, so this element's attributes must be read before
                // it, as done above.
                service.setFooter(p.nextText());
            } else if (name.equals("support")) {
                service.setSupportEmail(p.getAttributeValue(null, "email"));
                service.setSupportPhone(p.getAttributeValue(null, "phone"));
                service.setSupportWebsite(p.getAttributeValue(null, "website"));
            } else if (name.equals("confirmation_text")) {
                service.setConfirmationText(p.nextText());
            } else if (name.equals("confirmation_html")) {
                service.setConfirmationHtml(p.nextText());
            } else if (name.equals("price")) {
                parsePrice();
            } else if (name.equals("dcb_actions")) {
                // Every start tag met inside dcb_actions, up to its closing tag, is handed to
                // ActionFactory with the parser on that tag.
                for (int d = p.getDepth(), t = p.next(); !(t == XmlPullParser.END_TAG && p.getDepth() == d); t = p.next()) {
                    if (t == XmlPullParser.START_TAG) {
                        service.addDcbAction(ActionFactory.createActionFromXml(context, service, p));
                    }
                }
            } else if (name.equals("ccb_action")) {
                String key = p.getAttributeValue(null, "encryption_key");
                // Encryption is enabled exactly when the attribute exists, even if it is empty.
                service.setCcbEncEnabled(key != null);
                service.setCcbEncKey(key);
                service.setCcbAction(firstAction());
            } else if (name.equals("cancel_action")) {
                service.setCancelAction(firstAction());
            }
        }
    }

    /**
     * Only the first child start tag becomes an action. Later children are consumed up to the
     * closing tag without being built. The result is null when there are none.
     */
    private app.network.billing.PaymentProvider firstAction() throws IOException, XmlPullParserException {
        app.network.billing.PaymentProvider action = null;
        for (int d = p.getDepth(), t = p.next(); !(t == XmlPullParser.END_TAG && p.getDepth() == d); t = p.next()) {
            if (t == XmlPullParser.START_TAG && action == null) {
                action = ActionFactory.createActionFromXml(context, service, p);
            }
        }
        return action;
    }

    private void parseTexts(String which) throws IOException, XmlPullParserException {
        for (int d = p.getDepth(), t = p.next(); !(t == XmlPullParser.END_TAG && p.getDepth() == d); t = p.next()) {
            if (t != XmlPullParser.START_TAG) {
                continue;
            }
            // Any child not named local counts as English text.
            boolean local = p.getName().equalsIgnoreCase("local");
            String text = p.nextText();
            // which is one of the three names passed from parseService. Anything other than
            // info_text or legal_text is stored as pending text.
            if (which.equals("info_text")) {
                if (local) service.setLocalInfo(text); else service.setEnglishInfo(text);
            } else if (which.equals("legal_text")) {
                if (local) service.setLocalLegal(text); else service.setEnglishLegal(text);
            } else {
                if (local) service.setLocalPending(text); else service.setEnglishPending(text);
            }
        }
    }

    private void parsePrice() throws IOException, XmlPullParserException {
        // One PaymentDetails per price element. It is added only after all its children are read,
        // and each price element adds its own.
        PaymentDetails price = new PaymentDetails();
        price.setPriceAmount(p.getAttributeValue(null, "amount"));
        price.setPriceCurrency(p.getAttributeValue(null, "currency"));
        price.setPriceCode(p.getAttributeValue(null, "code"));
        price.setProductName(p.getAttributeValue(null, "display"));
        price.setKeyword(p.getAttributeValue(null, "keyword"));
        price.setShortcode(p.getAttributeValue(null, "shortcode"));
        price.setFlagOne(XmlUtils.getBooleanAttribute(p, "vat_included", false));
        price.setSku(p.getAttributeValue(null, "sku"));
        for (int d = p.getDepth(), t = p.next(); !(t == XmlPullParser.END_TAG && p.getDepth() == d); t = p.next()) {
            if (t != XmlPullParser.START_TAG) {
                continue;
            }
            String name = p.getName().toLowerCase();
            if (name.equals("credits")) {
                price.setCreditName(p.getAttributeValue(null, "name"));
                price.setCreditAmountRaw(p.getAttributeValue(null, "amount"));
                price.setTemplate(p.getAttributeValue(null, "display"));
                price.setOptinMessage(p.getAttributeValue(null, "description"));
                // Unlike the other flags, multiplier defaults to true.
                price.setCreditEnabled(XmlUtils.getBooleanAttribute(p, "multiplier", true));
            } else if (name.equals("confirmation_profile")) {
                price.setConfirmPattern(p.getAttributeValue(null, "confirmation_pattern"));
                price.setFailedPattern(p.getAttributeValue(null, "failed_pattern"));
            } else if (name.equals("opt_in_profile")) {
                price.setOptinShortcode(p.getAttributeValue(null, "shortcode"));
                price.setOptinTemplate(p.getAttributeValue(null, "keyword"));
                price.setOptinMtPattern(p.getAttributeValue(null, "mt_pattern"));
                price.setOptinMoPattern(p.getAttributeValue(null, "mo_pattern"));
                price.setOptinRequired(XmlUtils.getBooleanAttribute(p, "optional", false));
            }
        }
        service.addPrice(price);
    }
}
