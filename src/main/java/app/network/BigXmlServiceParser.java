/*
 * Reads an XML services document with a pull parser and fills one PaymentService with the settings
 * of the country and operator whose MCC and MNC equal those in the given OperatorInfo. There is
 * one private method per element level, and they all share the parser, the result and the match
 * flags as fields. From the root down to the country list, each level breaks out once mccMatched
 * is set, so the rest of the document is left unread. Finally parse turns a disabled country, a
 * missing MCC or a missing MNC into a NetworkException, and otherwise validates and returns the
 * service.
 */
package app.network;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.network.billing.PaymentDetails;
import app.network.billing.PaymentService;

public class BigXmlServiceParser {

    /**
     * Versions accepted in the root element's version attribute, compared ignoring case; any other
     * value, or none, aborts parsing with code -6.
     */
    private static final String[] SUPPORTED_VERSIONS = new String[] {
            "7.0",
            "8.0"
    };

    /**
     * Single result filled in place by all parse methods; the service id given to the constructor
     * must equal the service element's id attribute.
     */
    private PaymentService serviceInfo;
    private Context context;
    /**
     * True once the current scope matches the operator's MNC, by an mnc code or by all_operators;
     * parseCountry clears it per country and parsePrice saves and restores it, so after a country
     * it is true if any of its prices matched.
     */
    private boolean mncMatched = false;
    /**
     * Set when any mcc code of a country equals the operator's MCC and never cleared here; every
     * level from parseRoot to parseCountries stops reading once it is true.
     */
    private boolean mccMatched = false;
    private DeviceUtils.OperatorInfo operatorInfo;
    private XmlPullParser parser;
    /**
     * Cleared with countryDisabled after each country that does not match, so at the end both
     * describe only the matched country.
     */
    private String disabledReason;
    private boolean countryDisabled;

    public BigXmlServiceParser(Context context, String serviceId, String endUserId, DeviceUtils.OperatorInfo operatorInfo) {
        this.serviceInfo = new PaymentService(serviceId, endUserId);
        this.context = context;
        this.operatorInfo = operatorInfo;
    }

    /**
     * The checks after the walk run in a fixed order, so a matched but disabled country is
     * reported as -9 with its reason even when none of its operators matched. An exception other
     * than IOException or XmlPullParserException is logged and null is returned.
     */
    public PaymentService parse(InputStream is) throws IOException {
        try {
            PaymentService ret = null;
            XmlPullParserFactory parsing = XmlPullParserFactory.newInstance();
            parser = parsing.newPullParser();
            // A null encoding lets the parser detect it from the stream.
            parser.setInput(is, null);

            parseRoot();

            if (countryDisabled) {
                throw new NetworkException(true, -9, disabledReason, false);
            }
            if (!mccMatched) {
                throw new NetworkException(true, 5, "No country with mcc=" + operatorInfo.getMccText() + " found");
            }
            if (!mncMatched) {
                throw new NetworkException(true, 7, "No network with mnc=" + operatorInfo.getMncText() + " found");
            }
            serviceInfo.validate();
            ret = serviceInfo;
            return ret;
        } catch (IOException e) {
            // An IOException is rethrown unchanged and logged only when the matched country was
            // not flagged as disabled.
            if(!countryDisabled) {
                DebugLog.Logger.error("Offline XML getServiceInfoFromBigXml fail", e);
            }
            throw e;
        } catch (XmlPullParserException xppe) {
            DebugLog.Logger.error("Offline XML getServiceInfoFromBigXml fail", xppe);
            // Pull parser errors are logged and rethrown as NetworkException -5 carrying the
            // parser's message.
            throw new NetworkException(true, -5, "xppe: " + xppe.getMessage());
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return null;
    }

    /**
     * The disabled state is reset before the walk. The walk stops after any services_api_response
     * element that produced an MCC match; otherwise it keeps scanning to the end of the document.
     */
    private void parseRoot() throws IOException, XmlPullParserException {
        countryDisabled = false;
        disabledReason = null;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("services_api_response")) {
                    parseServiceResponse();
                    if (mccMatched) {
                        break;
                    }
                }
            }
            eventType = parser.next();
        }
    }

    private void parseServiceResponse() throws IOException, XmlPullParserException {
        // A missing version attribute gives null, which equalsIgnoreCase never matches, so it is
        // rejected as unsupported.
        String version = parser.getAttributeValue(null, "version");
        boolean supportedVersion = false;
        for (String v : SUPPORTED_VERSIONS) {
            if (v.equalsIgnoreCase(version)) {
                supportedVersion = true;
                break;
            }
        }
        if (!supportedVersion) {
            throw new NetworkException(true, -6, "big XML has version="
                    + version + ", supported=" + Arrays.toString(SUPPORTED_VERSIONS) );
        }

        // The loop starts on this element's own start tag, which matches neither branch, and ends
        // at the next END_TAG it reaches; the same pattern is used by every level below.
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("status")) {
                    parseStatus();
                } else if (parser.getName().equalsIgnoreCase("service")) {
                    parseService();
                    if (mccMatched) {
                        break;
                    }
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * The code attribute must parse as an int, otherwise parsing aborts with -5; any code other
     * than 0 is raised as the error code with the status attribute as message, e.g. code="3"
     * raises code 3.
     */
    private void parseStatus() throws IOException, XmlPullParserException {
        String statusMessage = parser.getAttributeValue(null, "status");
        String statusCode = parser.getAttributeValue(null, "code");
        int status = 0;
        try {
            status = Integer.parseInt(statusCode);
        } catch (Exception e) {
            throw new NetworkException(true, -5, "couldn't getServiceInfoFromBigXml XML");
        }

        if (status != 0) {
            throw new NetworkException(true, status, statusMessage);
        }
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG) {
            eventType = parser.next();
        }
    }

    /**
     * The pending flag is stored before the id check, so it is set on serviceInfo even when the id
     * then fails with -3; of the children, only countries is handled.
     */
    private void parseService() throws IOException, XmlPullParserException {
        String serviceIdFromXml = parser.getAttributeValue(null, "id");
        boolean value = XmlUtils.getBooleanAttribute(parser, "pending_text_disabled", false);
        serviceInfo.setPendingTextEnabled(!value);
        if(!serviceInfo.getServiceId().equals(serviceIdFromXml)) {
            throw new NetworkException(true,
                    -3,
                    "Service ID does not match the one received from server. discarding.");
        }
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if(parser.getName().equalsIgnoreCase("countries")) {
                    parseCountries();
                    if(mccMatched) {
                        break;
                    }
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Tries each country in document order; the first one whose MCC matches wins and later
     * countries are not read.
     */
    private void parseCountries() throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        while(eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG) {
            if(parser.getEventType() == XmlPullParser.START_TAG) {
                if(parser.getName().equalsIgnoreCase("country")) {
                    parseCountry();
                    // A country's prices, texts and support data are stored while it is read,
                    // before its match is known, since mcc_codes is handled wherever it appears
                    // among the children; the else branch undoes that before the next country.
                    if(mccMatched) {
                        break;
                    } else { // reset prices, texts, contacts and disabled state before checking the next country
                        serviceInfo.clearPrices();
                        serviceInfo.setLocalInfo(null);
                        serviceInfo.setEnglishInfo(null);
                        serviceInfo.setSupportEmail(null);
                        serviceInfo.setSupportPhone(null);
                        serviceInfo.setSupportWebsite(null);
                        countryDisabled = false;
                        disabledReason = null;
                    }
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Prices are kept only when an operator matches, while info, legal and pending texts, footer
     * and support details are stored whatever the outcome.
     */
    private void parseCountry() throws IOException, XmlPullParserException {
        // Boolean.parseBoolean accepts "true" in any case and maps a missing attribute to false.
        boolean vCreditSales = Boolean.parseBoolean(parser.getAttributeValue(null, "virtual_credit_sales"));
        serviceInfo.setVirtualCreditSales(vCreditSales);

        serviceInfo.setVat(parser.getAttributeValue(null, "vat"));

        long timeout = XmlUtils.getLongAttribute(parser, "timeout", 60L);
        serviceInfo.setTimeout(timeout);

        String disabledStr = parser.getAttributeValue(null, "disabled");
        // TextUtils.equals is case-sensitive, so only the exact string "true" disables the
        // country; a missing attribute gives null and leaves it enabled.
        countryDisabled = TextUtils.equals(disabledStr, "true");

        // Cleared per country so an operator match from a previous country cannot count for this
        // one.
        mncMatched = false;
        int eventType = parser.getEventType();
        // The footer is cleared here because parseCountries' reset does not touch it, so a country
        // without footer_text does not keep the previous one's.
        serviceInfo.setFooter(null);

        while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if(parser.getName().equalsIgnoreCase("prices")) {
                    parsePrices();
                } else if(parser.getName().equalsIgnoreCase("mcc_codes")) {
                    parseMccCodes();
                } else if(parser.getName().equalsIgnoreCase("info_text")) {
                    parseInfoText();
                } else if(parser.getName().equalsIgnoreCase("legal_text")) {
                    parseLegalText();
                } else if(parser.getName().equalsIgnoreCase("pending_text")) {
                    parsePendingText();
                } else if(parser.getName().equalsIgnoreCase("footer_text")) {
                    serviceInfo.setFooter(parser.nextText());
                } else if(parser.getName().equalsIgnoreCase("support")) {
                    serviceInfo.setSupportEmail(parser.getAttributeValue(null, "email"));
                    serviceInfo.setSupportPhone(parser.getAttributeValue(null, "phone"));
                    serviceInfo.setSupportWebsite(parser.getAttributeValue(null, "website"));
                    parseSkipElement();
                } else if(parser.getName().equalsIgnoreCase("disabled_reason")) {
                    disabledReason = parser.nextText();
                }
            }
            eventType = parser.next();
        }
        if(mncMatched && mccMatched) {
        }
    }

    /**
     * Any mcc child equal to the operator's MCC sets mccMatched; a missing or non-numeric code
     * makes Integer.valueOf throw, which becomes NetworkException -5.
     */
    private void parseMccCodes() throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        while(eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("mcc")) {
                    try {
                        int mcc = Integer.valueOf(parser.getAttributeValue(null, "code"));
                        if (mcc == operatorInfo.getMcc()) {
                            mccMatched = true;
                        }
                    } catch (Exception e) {
                        throw new NetworkException(true, -5, "malformed mcc code");
                    }
                    parseSkipElement();
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Starts by stepping past info_text's own start tag; local and english children are read with
     * nextText, which leaves the parser on their end tags.
     */
    private void parseInfoText() throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while(eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if(parser.getName().equalsIgnoreCase("local")) {
                    serviceInfo.setLocalInfo(parser.nextText());
                } else if(parser.getName().equalsIgnoreCase("english")) {
                    serviceInfo.setEnglishInfo(parser.nextText());
                }
            }
            eventType = parser.next();
        }
    }

    private void parseLegalText() throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while(eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if(parser.getName().equalsIgnoreCase("local")) {
                    serviceInfo.setLocalLegal(parser.nextText());
                } else if(parser.getName().equalsIgnoreCase("english")) {
                    serviceInfo.setEnglishLegal(parser.nextText());
                }
            }
            eventType = parser.next();
        }
    }

    private void parsePendingText() throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while(eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if(parser.getName().equalsIgnoreCase("local")) {
                    serviceInfo.setLocalPending(parser.nextText());
                } else if(parser.getName().equalsIgnoreCase("english")) {
                    serviceInfo.setEnglishPending(parser.nextText());
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Each price child goes to parsePrice, which adds it to serviceInfo only when an operator
     * matches.
     */
    private void parsePrices() throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        while(eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("price")) {
                    parsePrice();
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Any exception while copying the price attributes becomes NetworkException -5.
     */
    private void parsePrice() throws IOException, XmlPullParserException {
        PaymentDetails pcd = new PaymentDetails();
        try {
            pcd.setPriceAmount(parser.getAttributeValue(null, "amount"));
            pcd.setPriceCurrency(parser.getAttributeValue(null, "currency"));
            pcd.setPriceCode(parser.getAttributeValue(null, "code"));
            pcd.setProductName(parser.getAttributeValue(null, "display"));
            pcd.setSku(parser.getAttributeValue(null, "sku"));
            String vat_included = parser.getAttributeValue(null, "vat_included");
            pcd.setFlagOne(Boolean.parseBoolean(vat_included));
        } catch (Exception e) {
            throw new NetworkException(true, -5, "Malformed price tag in XML");
        }
        // The country's match so far is saved, so mncMatched reflects only this price's profiles,
        // then OR-ed back. Example: if only the first of two prices matches, it is added and
        // leaves true; the second starts false, is not added, and the country stays true.
        boolean countryMatched = mncMatched;
        mncMatched = false;
        int eventType = parser.getEventType();
        while(eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("message_profile")) {
                    parseMessageProfile(pcd);
                }
            }
            eventType = parser.next();
        }
        if (mncMatched) {
            serviceInfo.addPrice(pcd);
        }
        mncMatched = countryMatched || mncMatched;
    }

    /**
     * all_operators="true" counts as a match for every operator; keyword and shortcode are stored
     * on the price only if a match is known after the children.
     */
    private void parseMessageProfile(PaymentDetails pcd) throws IOException, XmlPullParserException {
        try {
            String allOperators = parser.getAttributeValue(null, "all_operators");
            if (Boolean.parseBoolean(allOperators)) {
                mncMatched = true;
            }
        } catch (Exception e) {
        }
        String keyword = parser.getAttributeValue(null, "keyword");
        String shortcode = parser.getAttributeValue(null, "shortcode");

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("operators")) {
                    parseOperators(pcd);
                } else if (parser.getName().equalsIgnoreCase("confirmation_profile")) {
                    String failedPattern = parser.getAttributeValue(null, "failed_pattern");
                    pcd.setFailedPattern(failedPattern);
                    String confirmPattern = parser.getAttributeValue(null, "confirmation_pattern");
                    pcd.setConfirmPattern(confirmPattern);
                    parseSkipElement();
                } else if (parser.getName().equalsIgnoreCase("opt_in_profile")) {
                    parseOptInProfile(pcd);
                }
            }
            eventType = parser.next();
        }
        if (mncMatched) {
            pcd.setKeyword(keyword);
            pcd.setShortcode(shortcode);
        }
    }

    /**
     * Each operator starts from the state on entry, so all_operators makes every operator apply,
     * otherwise only one with a matching mnc. Example: operators with mnc 1 and 2 and an
     * OperatorInfo MNC of 2 give false, then true, and true overall.
     */
    private void parseOperators(PaymentDetails pcd) throws IOException, XmlPullParserException {
        boolean profileMatched = mncMatched;
        boolean anyMatched = mncMatched;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("operator")) {
                    mncMatched = profileMatched;
                    parseOperator(pcd);
                    anyMatched |= mncMatched;
                }
            }
            eventType = parser.next();
        }
        mncMatched = anyMatched;
    }

    /**
     * Settings are gathered in locals and copied to serviceInfo and the price only if mncMatched
     * holds after the children, so a later matching operator overwrites an earlier one.
     */
    private void parseOperator(PaymentDetails pcd) throws IOException, XmlPullParserException {
        String paymentType = parser.getAttributeValue(null, "alt_payment_method");
        parser.getAttributeValue(null, "billing_type");

        String creditName = null;
        String amountRaw = null;
        String display = null;
        String optinMsg = null;
        boolean creditEnabled = true;
        boolean reverseButtons = false;
        String confirmText = null;
        String confirmHTML = null;

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("mnc_codes")) {
                    parseMncCodes();
                } else if (parser.getName().equalsIgnoreCase("credits")) {
                    creditName = parser.getAttributeValue(null, "name");
                    amountRaw = parser.getAttributeValue(null, "amount");
                    display = parser.getAttributeValue(null, "display");
                    optinMsg = parser.getAttributeValue(null, "description");
                    creditEnabled = XmlUtils.getBooleanAttribute(parser, "multiplier", true);
                    parseSkipElement();
                } else if (parser.getName().equalsIgnoreCase("confirmation_text")) {
                    // Both confirmation elements set reverseButtons, so the last one decides; it
                    // is stored through setActive.
                    reverseButtons = XmlUtils.getBooleanAttribute(parser, "reverse_buttons", false);
                    confirmText = parser.nextText();
                } else if (parser.getName().equalsIgnoreCase("confirmation_html")) {
                    reverseButtons = XmlUtils.getBooleanAttribute(parser, "reverse_buttons", false);
                    confirmHTML = parser.nextText();
                } else if (parser.getName().equalsIgnoreCase("opt_in_profile")) {
                    // This opt-in profile is stored on the price at once, before the match is
                    // known.
                    parseOptInProfile(pcd);
                }
            }
            eventType = parser.next();
        }
        if (mncMatched) {
            serviceInfo.setConfirmationText(confirmText);
            serviceInfo.setConfirmationHtml(confirmHTML);
            serviceInfo.setDcbMode((byte) 0);
            serviceInfo.setAlternativeFlow(paymentType);
            pcd.setCreditName(creditName);
            pcd.setCreditAmountRaw(amountRaw);
            pcd.setTemplate(display);
            pcd.setCreditEnabled(creditEnabled);
            pcd.setOptinMessage(optinMsg);
            serviceInfo.setActive(reverseButtons);
        }
    }

    /**
     * An mnc code equal to the operator's MNC sets the flag, and a missing or non-numeric code
     * aborts with -5; the flag is never cleared here, so the caller decides its starting value.
     */
    private void parseMncCodes() throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("mnc")) {
                    try {
                        int mnc = Integer.valueOf(parser.getAttributeValue(null, "code"));
                        if (mnc == operatorInfo.getMnc()) {
                            mncMatched = true;
                        }
                    } catch (Exception e) {
                        throw new NetworkException(true, -5, "malformed mnc code");
                    }
                    parseSkipElement();
                }
            }
            eventType = parser.next();
        }

    }

    /**
     * Advances to the first END_TAG after the current start tag, which closes an element holding
     * only text or nothing; a nested child's end tag would stop it there.
     */
    private void parseSkipElement() throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG) {
            eventType = parser.next();
        }
    }

    /**
     * The optional attribute is parsed with Boolean.parseBoolean and passed to setOptinRequired as
     * is, then the element is skipped.
     */
    private void parseOptInProfile(PaymentDetails pcd) throws IOException, XmlPullParserException {
        pcd.setOptinShortcode(parser.getAttributeValue(null, "shortcode"));
        pcd.setOptinTemplate(parser.getAttributeValue(null, "keyword"));
        pcd.setOptinMtPattern(parser.getAttributeValue(null, "mt_pattern"));
        String optional = parser.getAttributeValue(null, "optional");
        pcd.setOptinRequired(Boolean.parseBoolean(optional));
        pcd.setOptinMoPattern(parser.getAttributeValue(null, "mo_pattern"));
        parseSkipElement();
    }

}
