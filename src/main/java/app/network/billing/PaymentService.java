package app.network.billing;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.network.DebugLog;
import app.network.DcbEvent;
import app.network.NetworkException;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * This class represents a price entity for a mobile payment service. This class can be used to store
 * either price for DCB (premium sms) or CCB (credit card) payment services. A price entity can be
 * represented by a set of key-value pairs. Using these parameters you can set all the necessary
 * parameters for server connections.
 *
 */
public class PaymentService {
    private boolean sandbox; //True sets sandbox mode.
    private String serviceId; //Identifier of the mobile payment service.
    private String appId; //In-App-Purchase secret.
    private String name; //name of this mobile payment service.
    private boolean showHistory;
    private boolean skipPaymentDialog;
    private boolean virtualCreditSales;
    private String vat;
    private String supportWebsite;//URL of the support information page for this service's customers.
    private String supportEmail;//Email address of the support department for this service's customers.
    private String supportPhone;//Phone number of the support department for this service's customers.
    private String englishInfo;//Info text in English.
    private String localInfo;//Info text in other than English.
    private String englishLegal;//Legal text in English.
    private String localLegal;//Legal text in other than English.
    private String englishPending;
    private String localPending;
    private String creditName;
    private ArrayList prices; //Price points.
    private int dcbMode;
    private long timeout;
    private String confirmationText;
    private String confirmationHtml;
    private LinkedList dcbActions;
    private DcbEvent offerTrigger;
    private boolean ccbEncEnabled;
    private PaymentProvider ccbAction;
    private String ccbEncKey;
    private PaymentProvider cancelAction;
    private String footer;
    private String footerLinkText;
    private String footerLinkUrl;
    private String alternativeFlow;
    private boolean pendingTextEnabled;
    private boolean active;




    /**
     * Constructor for the price object. This method constructs a price object that is
     * filled with the specified values passed in the bundle.
     * @param context Application's context.
     * @param b Price properties stored in a bundle.
     */
    public PaymentService(Context context, Bundle b) {
        // The private constructor runs first so the price list, the action queue and the 60 second
        // timeout exist even when the bundle is null or lacks those keys.
        this();
        if (b != null) {
            serviceId = b.getString("SERVICEID");
            appId = b.getString("APPID");
            name = b.getString("NAME");
            sandbox = b.getBoolean("IS_SANDBOX");
            showHistory =  b.getBoolean("SHOW_HISTORY", false);
            skipPaymentDialog = b.getBoolean("SKIP_PAYMENT_DIALOG", false);
            virtualCreditSales = b.getBoolean("VIRTUAL_CREDIT_SALES", false);
            vat = b.getString("VAT");
            timeout = b.getLong("TIMEOUT", 60);
            setCreditName(b.getString("CREDIT_NAME"));
            supportWebsite = b.getString("SUPPORTWEBSITE");
            supportEmail = b.getString("SUPPORTEMAIL");
            supportPhone = b.getString("SUPPORTPHONE");
            englishInfo = b.getString("ENGLISHINFO");
            localInfo = b.getString("LOCALINFO");
            englishLegal = b.getString("ENGLISHLEGAL");
            localLegal = b.getString("LOCALLEGAL");
            englishPending = b.getString("ENGLISHPENDING");
            localPending = b.getString("LOCALPENDING");
            footer = b.getString("FOOTER");
            footerLinkText = b.getString("FOOTER_LINK_TEXT");
            footerLinkUrl = b.getString("FOOTER_LINK_URL");
            alternativeFlow = b.getString("ALTERNATIVE_FLOW");
            pendingTextEnabled = b.getBoolean("ENABLE_PENDING_TEXT", true);

            confirmationText = b.getString("KEY_CONFIRMATION_TEXT");
            confirmationHtml = b.getString("KEY_CONFIRMATION_HTML");

            // Replaces the list made by the private constructor; when the bundle has no PRICES
            // entry the empty list is kept.
            ArrayList storedPrices = (ArrayList) b.getSerializable("PRICES");
            if (storedPrices != null) {
                prices = storedPrices;
            }
            if(b.getBundle("KEY_OFFER_TRIGGER")!=null)
                offerTrigger = (DcbEvent) ActionFactory.createAction(context, this, b.getBundle("KEY_OFFER_TRIGGER"));

            Bundle ccbBundle = b.getBundle("KEY_CCB_ACTION");
            if (ccbBundle != null) {
                ccbAction = ActionFactory.createAction(context, this, ccbBundle);
                if (ccbAction != null) {
                    DebugLog.logger.info("Setting " + ccbAction.getId() + " to ccbAction");
                } else {
                    DebugLog.logger.info("Trying to deserialize CCB action but it is null");
                }
            } else {
                ccbAction = null;
            }

            ccbEncEnabled = b.getBoolean("KEY_CCB_ENC_ENABLED", false);
            ccbEncKey = b.getString("KEY_CCB_ENC_KEY");

            // PRICE_COUNT holds the number of DCB action bundles written by toBundle, not the
            // number of price points.
            int priceCount = b.getInt("PRICE_COUNT", 0);

            Bundle ccb_cancel = b.getBundle("DCB_CANCEL");
            if (ccb_cancel != null) {
                setCancelAction(ActionFactory.createAction(context, this, ccb_cancel));
            }

            DebugLog.logger.info("MpService reading " + priceCount + " DCB actions");
            // Reads DCB_0 up to DCB_(count-1) in order, matching the order toBundle wrote them;
            // an action the factory cannot build is skipped, so the queue may end up shorter than
            // the stored count.
            for(int i = 0; i < priceCount; i++) {
                Bundle dcbBundle = b.getBundle("DCB_" + i);
                PaymentProvider action = ActionFactory.createAction(context, this, dcbBundle);
                if (action != null) {
                    DebugLog.logger.info("Adding " + action.getId() + " to dcbActions");
                    dcbActions.add(action);
                } else {
                    DebugLog.logger.info("Trying to deserialize DCB action but it is null");
                }
            }
            DebugLog.logger.info("DcbActions count: " + getDcbActionCount());
            // Read last, after the actions are loaded; validate rejects dcbMode 1 when no DCB
            // action survived deserialization.
            dcbMode = b.getInt("IS_DCB", 0);
        }

    }

    /**
     * Internal price constructor.
     */
    private PaymentService() {
        prices = new ArrayList();
        dcbActions = new LinkedList();
        confirmationText = null;
        confirmationHtml = null;
        dcbMode = 0;
        timeout = 60;
    }

    /**
     * Constructs a new Price entity with the specified properties.
     * @param id String identifier for the price service
     * @param secret String secret used for signing requests
     */
    public PaymentService(String id, String secret) {
        this();
        serviceId = id;
        appId = secret;
    }

    /**
     * Price validator method.
     * @throws NetworkException thrown when a validation error occurs.
     */
    public void validate() throws NetworkException {
        // Each check throws on the first failure, so only the earliest missing field is reported;
        // every failure uses code -4.
        if (TextUtils.isEmpty(serviceId)) {
            throw new NetworkException(true, -4, "Service validation error: service field serviceId is empty");
        }

        if (TextUtils.isEmpty(appId)) {
            throw new NetworkException(true, -4, "Service validation error: service field inAppSecret is empty");
        }

        // Either language is enough; only both being null or empty fails.
        boolean allInfoTextsEmpty = TextUtils.isEmpty(localInfo) && TextUtils.isEmpty(englishInfo);
        if (allInfoTextsEmpty) {
            throw new NetworkException(true, -4, "Service validation error: service info text should be specified");
        }

        boolean allLegalTextsEmpty = TextUtils.isEmpty(localLegal) && TextUtils.isEmpty(englishLegal);
        if (allLegalTextsEmpty) {
            throw new NetworkException(true, -4, "Service validation error: service legal text should be specified");
        }

        // Only mode 1 requires DCB actions; a service with a CCB action reports mode 4 from
        // getPaymentMode but is still checked against the stored dcbMode here.
        if(dcbMode == 1 && dcbActions.isEmpty()) {
            throw new NetworkException(true, -4, "Service validation error: if dcb active, service dcb actions can't be empty");
        }
    }

    public boolean isSandbox() {
        return sandbox;
    }

    public void setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
    }

    public boolean isPendingTextEnabled() {
        return pendingTextEnabled;
    }

    public void setPendingTextEnabled(boolean pendingTextEnabled) {
        this.pendingTextEnabled = pendingTextEnabled;
    }

    public String getAlternativeFlow() {
        return alternativeFlow;
    }

    public void setAlternativeFlow(String alternativeFlow) {
        this.alternativeFlow = alternativeFlow;
    }

    public void setShowHistory(boolean value) {
        showHistory = value;
    }

    public boolean isSkipPaymentDialog() {
        return skipPaymentDialog;
    }

    public void setSkipPaymentDialog(boolean skipPaymentDialog) {
        this.skipPaymentDialog = skipPaymentDialog;
    }

    /**
     * Returns The service ID the price represents.
     * @return The service ID or null if not available.
     */
    public String getServiceId() {
        return serviceId;
    }

    public String getAppId() {
        return appId;
    }
    /**
     *  @return The price's service name or null if not available.
     */
    public String getName() {
        return name;
    }

    public boolean isVirtualCreditSales() {
        return virtualCreditSales;
    }

    public void setVirtualCreditSales(boolean virtualCreditSales) {
        this.virtualCreditSales = virtualCreditSales;
    }


    /**
     * Sets a support website url.
     */
    public void setSupportWebsite(String url) {
        supportWebsite = url;
    }

    /**
     * Sets a support email.
     */
    public void setSupportEmail(String email) {
        supportEmail = email;
    }

    /**
     * Sets a support phone number.
     */
    public void setSupportPhone(String number) {
        supportPhone = number;
    }

    public String getEnglishInfo() {
        return englishInfo;
    }

    /**
     * Sets an info message shown to the user.
     */
    public void setEnglishInfo(String englishInfo) {
        this.englishInfo = englishInfo;
    }

    /**
     * Returns the Info in users' locale language.
     * @return Text in the local language.
     */
    public String getLocalInfo() {
        return localInfo;
    }

    /**
     * Sets an info message in the local language.
     */
    public void setLocalInfo(String localInfo) {
        this.localInfo = localInfo;
    }

    public String getEnglishLegal() {
        return englishLegal;
    }

    /**
     * Sets an legal phrase in English.
     */
    public void setEnglishLegal(String englishLegal) {
        this.englishLegal = englishLegal;
    }

    public String getLocalLegal() {
        return localLegal;
    }

    /**
     * Sets an legal phrase in the local language.
     */
    public void setLocalLegal(String localLegal) {
        this.localLegal = localLegal;
    }

    public int getPriceCount() {
        return prices.size();
    }

    public void addPrice(PaymentDetails price) {
        prices.add(price);
    }

    public PaymentDetails getPrice(int index) {
        return (PaymentDetails) prices.get(index);
    }

    public PaymentProvider getCcbAction() {
        return ccbAction;
    }

    public void setCcbAction(PaymentProvider ccbAction) {
        this.ccbAction = ccbAction;
    }


    public String getCcbEncKey() {
        // The stored key is hidden while encryption is off, yet toBundle still writes the raw key
        // and the enabled flag so both survive a round trip.
        return ccbEncEnabled ? ccbEncKey : null;
    }

    public void setCcbEncEnabled(boolean on) {
        ccbEncEnabled = on;
    }

    public void setCcbEncKey(String key) {
        ccbEncKey = key;
    }


    public int getDcbActionCount() {
        return dcbActions.size();
    }

    public void addDcbAction(PaymentProvider action) {
        dcbActions.add(action);
    }

    public PaymentProvider pollDcbAction() {
        // Removes the head of the queue; returns null once the queue is empty.
        return (PaymentProvider) dcbActions.poll();
    }

    public void setDcbMode(int dcbMode) {
        this.dcbMode = dcbMode;
    }

    public int getPaymentMode() {
        // A configured CCB action overrides the stored DCB mode: any non-null ccbAction makes this
        // 4 regardless of dcbMode.
        return ccbAction != null ? 4 : dcbMode;
    }

    public String getVat() {
        return vat;
    }

    public void setVat(String vat) {
        this.vat = vat;
    }

    public String getConfirmationText() {
        return confirmationText;
    }

    public void setConfirmationText(String text) {
        confirmationText = text;
    }

    /**
     * Serializes every field under the same keys the bundle constructor reads, so the two must
     * change together.
     */
    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putString("SERVICEID",  serviceId);
        b.putString("APPID",  appId);
        b.putString("NAME", name);
        b.putBoolean("IS_SANDBOX", sandbox);
        b.putBoolean("SHOW_HISTORY", showHistory);
        b.putBoolean("SKIP_PAYMENT_DIALOG", skipPaymentDialog);
        b.putBoolean("VIRTUAL_CREDIT_SALES", virtualCreditSales);
        b.putString("VAT", vat);
        b.putString("CREDIT_NAME", creditName);
        b.putLong("TIMEOUT", timeout);
        b.putString("SUPPORTWEBSITE", supportWebsite);
        b.putString("SUPPORTEMAIL", supportEmail);
        b.putString("SUPPORTPHONE", supportPhone);
        b.putString("ENGLISHINFO", englishInfo);
        b.putString("LOCALINFO", localInfo);
        b.putString("ENGLISHLEGAL", englishLegal);
        b.putString("LOCALLEGAL", localLegal);
        b.putString("ENGLISHPENDING", englishPending);
        b.putString("LOCALPENDING", localPending);
        b.putString("FOOTER", footer);
        b.putString("FOOTER_LINK_TEXT", footerLinkText);
        b.putString("FOOTER_LINK_URL", footerLinkUrl);
        b.putString("ALTERNATIVE_FLOW", alternativeFlow);
        b.putBoolean("ENABLE_PENDING_TEXT", pendingTextEnabled);
        b.putString("KEY_CONFIRMATION_TEXT", confirmationText);
        b.putString("KEY_CONFIRMATION_HTML", confirmationHtml);
        b.putSerializable("PRICES",  prices);
        b.putBoolean("KEY_CCB_ENC_ENABLED", ccbEncEnabled);
        b.putString("KEY_CCB_ENC_KEY", ccbEncKey);
        if (ccbAction != null) {
            DebugLog.logger.info("MpService persisting the CCB action");
            b.putBundle("KEY_CCB_ACTION", ccbAction.getExtras());
        }
        if (cancelAction != null) {
            b.putBundle("DCB_CANCEL",cancelAction.getExtras());
        }
        b.putInt("IS_DCB", dcbMode);
        // Records the number of DCB action bundles written by the loop below.
        b.putInt("PRICE_COUNT", getDcbActionCount());
        DebugLog.logger.info("MpService persisting " + getDcbActionCount() + " DCB actions");
        int idx = 0;
        // Walks the queue in order without removing anything, so dcbActions is left intact.
        for (Object action : dcbActions) {
            b.putBundle("DCB_" + idx, ((PaymentProvider) action).getExtras());
            idx++;
        }
        return b;
    }

    public void clearPrices() {
        prices.clear();
    }

    @Override
    public String toString() {
        // Returns null instead of a text, so string concatenation with this object yields "null".
        return null;
    }

    public void setCreditName(String creditName) {
        this.creditName = creditName;
    }

    /**
     * Stored in seconds; both constructors default it to 60.
     */
    public void setTimeout(long secs) {
        timeout = secs;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setEnglishPending(String text) {
        englishPending = text;
    }
    public String getEnglishPending() {
        return englishPending;
    }
    public void setLocalPending(String text) {
        localPending = text;
    }
    public String getLocalPending() {
        return localPending;
    }

    public void setCancelAction(PaymentProvider action) {
        cancelAction = action;
    }

    public PaymentProvider getCancelAction() {
        return cancelAction;
    }
    public void setConfirmationHtml(String html) {
        confirmationHtml = html;
    }
    public String getConfirmationHtml() {
        return confirmationHtml;
    }

    public String getFooterLinkText() {
        return footerLinkText;
    }

    public void setFooterLinkText(String footerLinkText) {
        this.footerLinkText = footerLinkText;
    }

    public String getFooterLinkUrl() {
        return footerLinkUrl;
    }

    public void setFooterLinkUrl(String footerLinkUrl) {
        this.footerLinkUrl = footerLinkUrl;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }
    public String getFooter() {
        return footer;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
