/*
 * Runs one configured HTTP request as a step in a payment flow. Request parameters are kept as
 * MessageFilter objects in a case-insensitive map. fetch fills their empty values from the
 * message, the device and the caller's map, and drops any that stay empty. It can add a signature,
 * executes the request and, for response types 1 and 3, parses the body into a result text, a
 * result URL and a follow-up action. getExtras and the Bundle constructor carry the same fields
 * through a Bundle, and the running flag decides whether cancel reaches the underlying request.
 */
package app.network.billing;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import payment.Statistics;
import app.network.DebugLog;
import app.network.FetchCallback;
import app.network.HashUtil;
import app.network.HttpRequester;
import app.network.NetworkException;
import app.network.DeviceUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Implementation of the HttpAction
 */
public class HttpAction extends HttpRequester implements PaymentProvider {
    private String url;
    private String method;
    /**
     * Keys compare ignoring case, so "Device_ID" and "device_id" are one entry; iteration follows
     * that case-insensitive order, which computeSignature depends on for a repeatable string.
     */
    private TreeMap extras;
    private Context context;
    private String name;
    /**
     * Turned on either from the bundle or by adding a filter whose id is "sig"; that filter itself
     * is never stored.
     */
    private boolean signatureRequired = false;
    /**
     * Written in fetch, which holds no lock, and read in the synchronized cancel; volatile makes
     * the write visible to the thread calling cancel.
     */
    private volatile boolean running;
    private String resultText = null;
    private String resultUrl = null;
    /**
     * Types 1 and 3 cause the response body to be parsed; type 3 also pre-registers device_id and
     * payment_code in the constructor.
     */
    private int responseType = 0;
    private PaymentProvider nextAction = null;

    public String getResultText() {
        return resultText;
    }

    public String getResultUrl() {
        return resultUrl;
    }

    public PaymentProvider getNextAction() {
        return nextAction;
    }

    /**
     * Expects the PARAMS entry that getExtras writes; the response type falls back to 1 when the
     * bundle has none.
     */
    public HttpAction(Context c, PaymentService price, Bundle b) {
        this(c, price,
                b.getString("com.fortumo.android.bundle.URL"),
                b.getString("com.fortumo.android.bundle.METHOD"),
                b.getString("com.fortumo.android.bundle.NAME"),
                b.getInt("com.fortumo.android.bundle.RESPONSE_TYPE", 1)
                );
        this.signatureRequired = b.getBoolean("com.fortumo.android.bundle.SIGNATURE", false);
        HashMap hashParams = (HashMap)b.getSerializable("com.fortumo.android.bundle.PARAMS");
        Set<String> keys = hashParams.keySet();
        for (String key : keys) {
            // Entries go into the fresh case-insensitive map made by the delegated constructor, so
            // restored keys again compare ignoring case.
            extras.put(key, hashParams.get(key));
        }
    }

    public HttpAction(Context context, PaymentService price, String actionUrl, String actionMethod, String actionName, int actionResponse) {
        super(context);

        DebugLog.logger.info("New httpAction[" + actionMethod + ", " + actionUrl + "]");

        extras = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        url = actionUrl;
        method = actionMethod;
        this.context = context;
        this.name = actionName;
        responseType = actionResponse;

        // setParamIfEmpty only fills parameters that already exist, so these two are registered
        // here with no text to let fetch supply the device id and request id later.
        if (actionResponse == 3) {
            setCallback(new PaymentProvider.MessageFilter("device_id", null, true, null));
            setCallback(new PaymentProvider.MessageFilter("payment_code", null, false, null));
        }
    }

    @Override
    public Bundle getExtras() {
        Bundle b = new Bundle();
        b.putString("com.fortumo.android.bundle.URL", url);
        b.putString("com.fortumo.android.bundle.METHOD", method);
        b.putString("com.fortumo.android.bundle.NAME", name);
        b.putString("com.fortumo.android.bundle.TYPE", "http_request");
        b.putInt("com.fortumo.android.bundle.RESPONSE_TYPE", responseType);
        b.putBoolean("com.fortumo.android.bundle.SIGNATURE", signatureRequired);
        // Only the key/value pairs are copied; the case-insensitive ordering is rebuilt when the
        // Bundle constructor reinserts them.
        HashMap hashParams = new HashMap(extras.size());
        Set<String> keys = extras.keySet();
        for (String key : keys) {
            hashParams.put(key, extras.get(key));
        }
        b.putSerializable("com.fortumo.android.bundle.PARAMS", hashParams);
        return b;
    }

    @Override
    public String getId() {
        return name;
    }


    public PaymentProvider.MessageFilter getParam(String key) {
        return (PaymentProvider.MessageFilter) extras.get(key);
    }

    /**
     * Adds a new request parameter that can be later read when executing the action.
     * @param filter Request filter
     */
    @Override
    public final void setCallback(PaymentProvider.MessageFilter filter) {
        DebugLog.logger.info("trying to add param " + filter.getId() + " = " + filter.getText());
        // Any case of "sig" only switches signing on; every other id replaces an earlier filter
        // with the same id, ignoring case.
        if ("sig".equalsIgnoreCase(filter.getId())) {
            DebugLog.logger.info("For this action should be computed signature.");
            signatureRequired = true;
        } else {
            DebugLog.logger.info("Added param " + filter.getId() + " = " + filter.getText());
            extras.put(filter.getId(), filter);
        }
    }

    /**
     * Fills a registered parameter only when its text is null or empty; unknown names are ignored
     * and a value already present wins, e.g. a preset service_id "abc" is kept over
     * msg.getServiceId().
     */
    private void setParamIfEmpty(String name, String value) {


        PaymentProvider.MessageFilter param = (PaymentProvider.MessageFilter) extras.get(name);
        if (param != null && TextUtils.isEmpty(param.getText())) {
            param.setText(value);
        }
    }

    /**
     * Implemented fetch
     * @param price Payment service instance.
     * @param msg Details to be sent to server.
     * @param params Additional request parameters.
     * @param callback Status listener.
     * @throws NetworkException
     */
    @Override
    public void fetch(PaymentService price, Message msg, Map params, PaymentListener.StatusListener callback) throws NetworkException {

        DebugLog.logger.info("HttpAction act()");

        // Built-in values are applied before the caller's map, and since only empty entries are
        // filled, they take precedence over params entries with the same key.
        setParamIfEmpty("network_type", DeviceUtils.getNetworkType(context));
        setParamIfEmpty("service_id", msg.getServiceId());

        setParamIfEmpty("payment_code", msg.getRequestId());
        setParamIfEmpty("price_code", msg.getKeyword());

        setParamIfEmpty("product_name", msg.getProduct());
        setParamIfEmpty("service_name", price.getName());
        setParamIfEmpty("user_id", msg.getUserId());

        // English locale keeps the separator a dot on every device, e.g. a multiplier of 1.5
        // becomes "1.50".
        setParamIfEmpty("multiplier", String.format(Locale.ENGLISH, "%.2f", msg.getPriceMultiplier()));
        setParamIfEmpty("channel_id", Statistics.getApkSource(context));


        setParamIfEmpty("device_id", DeviceUtils.getDeviceId(context));
        setParamIfEmpty("price_amount", msg.getPriceAmount());
        setParamIfEmpty("price_currency", msg.getPriceCurrency());


        if (params != null) {
            Set<Map.Entry<String,String>> keys = params.entrySet();
            for (Map.Entry<String, String> entry : keys) {
                setParamIfEmpty(entry.getKey(), entry.getValue());
            }
        }

        TreeMap httpParams = new TreeMap();

        // Parameters whose value is still empty are left out of the request rather than sent
        // blank.
        for (PaymentProvider.MessageFilter filter : (Collection<PaymentProvider.MessageFilter>) extras.values()) {
            String val = filter.getText();
            DebugLog.logger.info("extra param: "+filter.getId()+" - value: "+filter.getText());
            if (!TextUtils.isEmpty(val)) {
                filter.setText(val);
                httpParams.put(filter.getId(), val);
            } else if (filter.isOptional()){
                DebugLog.logger.warn("Required param (" + filter.getId() + ") left empty.");
            }
        }

        // adding signature param if needed
        if (signatureRequired) {
            // Computed after all filling, from the same non-empty values that were copied into
            // httpParams.
            httpParams.put("sig", computeSignature(price));
        }

        String text = null;
        RequestParams requestParams = new RequestParams(url, httpParams, 1, 20000, 1, method);

        running = true;
        HttpResponse response = execute(requestParams);
        DebugLog.logger.info("response received, statusCode " + response.statusCode);

        // For other response types the body is ignored and text stays null, so the request id
        // below is never replaced.
        if( responseType == 1 || responseType == 3) {
            FetchCallback act = new FetchCallback(context, price, msg);
            try {
                // A transport error is rethrown as is; a non-200 status or missing stream becomes
                // a NetworkException with code 8, and an IOException while parsing is reported the
                // same way with the message "Timeout".
                if (response.error != null) {
                    throw response.error;
                } else if (response.statusCode == 200 && response.stream != null) {
                    act.parse(response.stream);
                    text = act.getResult();
                    nextAction = act.getNextAction();
                    resultText = act.getResultText();
                    resultUrl = act.getResultUrl();
                } else {
                    DebugLog.log("Server didn't return code 200 OK.");
                    throw new NetworkException(true, 8, "Server didn't return code 200 OK");
                }
            } catch (IOException e) {
                DebugLog.logger.error("Unknown io exception while parsing RESPONSE_" + (responseType == 1 ? "DCB" : "CCB") + "_XML", e);
                throw new NetworkException(true, 8, "Timeout");
            }
        }

        // In CCB mode the request id is replaced by the one returned in the response.
        if (!TextUtils.isEmpty(text) && price.getPaymentMode() == 4) {
            msg.setRequestId(text);
        }

        running = false;
    }

    /**
     * Computes the request signature from the non-empty parameters and the app secret.
     * @param priceEntity Payment service holding the app secret.
     * @return The signature hash.
     */
    private String computeSignature(PaymentService priceEntity) {

        // Joins id=text for every non-empty parameter in case-insensitive key order with no
        // separators, appends the app secret, hashes it and renders the result in base 16; e.g.
        // a="1" and B="2" give "a=1B=2" followed by the secret.
        StringBuilder hashedString = new StringBuilder();
        Set<Map.Entry<String,PaymentProvider.MessageFilter>> keys = extras.entrySet();
        for (Map.Entry<String,PaymentProvider.MessageFilter> key : keys) {
            PaymentProvider.MessageFilter filter = key.getValue();
            if(!TextUtils.isEmpty(filter.getText())) {
                hashedString.append(filter.getId()).append('=').append(filter.getText());
            }
        }
        hashedString.append(priceEntity.getAppId());

        String hash = HashUtil.hash(hashedString.toString()).toString(16);
        DebugLog.logger.info("hash: " + hash);
        return hash;
    }

    @Override
    public synchronized void cancel() {
        // Forwards only while a fetch is in progress, so calling it before fetch starts or after
        // it finishes does nothing.
        if (running) {
            super.cancel();
        }
    }

}
