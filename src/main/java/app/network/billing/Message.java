/*
 * Represents one SMS billing payment record: its service, user, product, price, credit and opt-in
 * data, and a billing status. Builder assembles a new record from a PaymentService and a
 * PaymentDetails price entry. save inserts the record into the "messages" SQLite table the first
 * time and calls update on later calls, while the static finders rebuild records from rows through
 * queryMessages. applyStatusString moves the billing status on from status words, and
 * broadcastStatus announces each new status once. getConfirmCode and getReferenceCode derive
 * five-digit codes from the identifiers and the request id, and handleMoMessage sends the opt-in
 * reply SMS while opt-in is pending.
 */
package app.network.billing;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import app.network.DebugLog;
import app.network.DeviceUtils;
import app.network.HashUtil;
import app.network.ProductNames;
import app.network.SmsSender;

import payment.PaymentApi;
import payment.PaymentResult;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Message {
    /**
     * Reducing a hash modulo 100000 gives 0 to 99999, at most five decimal digits, which
     * getConfirmCode and getReferenceCode then left-pad to exactly five.
     */
    public static final BigInteger MODULUS = new BigInteger("100000");
    /**
     * -1 marks a record that has no row yet; isPersisted tests for it, and save replaces it with
     * the row id that insert returns.
     */
    private long messageId = -1;
    private String serviceId = null;
    private String appId = null;
    private String userId = null;
    private String shortcode = null;
    private String keyword = null;
    private String priceCode = null;
    private String product = null;
    private String serviceName = null;
    /**
     * applyStatusString assigns 1 for NOTCONFIRMED, 2 for CONFIRMED and 3 for BILLFAIL; 0 is the
     * value before any status is applied.
     */
    private int billingStatus = 0;
    /**
     * Builder.applyDetails sets 3 when opt-in is required and 1 when it is not; handleMoMessage
     * acts only on 1 or 3 and sets 2 once it has sent the reply.
     */
    private int optinStatus = 0;
    private String optinKeyword = null;
    private String optinShortcode = null;
    private long createdAt = 0;
    private long updatedAt = 0;
    private int productType = 0;
    private String optinMtPattern = null;
    private String optinMoPattern = null;
    private String creditName;
    private String creditAmount;
    private String priceCurrency;
    private String priceAmount;
    private String confirmPattern;
    private String failedPattern;
    private String sku = null;
    /**
     * Stays 1 unless applyDetails copies a credit multiplier; describe appends it only when it
     * differs from 1.
     */
    private double priceMultiplier = 1;
    private String requestId;
    /**
     * Guards lastBroadcastStatus so that two threads calling broadcastStatus together cannot both
     * send the same status.
     */
    private Object lock = new Object();
    /**
     * Starts at -1 so the first broadcastStatus call sends whatever status 0 to 3 the record
     * holds; each later call sends only if the status has changed since.
     */
    private int lastBroadcastStatus = -1;

    /**
     * Checks that the required identifiers are set.
     *
     * @return false if object not valid.
     */
    public boolean onInit() {
        // The checks stop at the first empty identifier, in the order serviceId, appId, userId, so
        // only that one is logged.
        boolean isValid = true;
        if (TextUtils.isEmpty(serviceId)) {
            DebugLog.log("serviceId missing from Message");
            isValid = false;
        } else if (TextUtils.isEmpty(appId)) {
            DebugLog.log("inAppSecret missing from Message");
            isValid = false;
        } else if (TextUtils.isEmpty(userId)) {
            DebugLog.log("userId missing from Message");
            isValid = false;
        }
        return isValid;
    }

    public long getMessageId() {
        return this.messageId;
    }

    public String getShortcode() {
        return this.shortcode;
    }

    public String getProduct() {
        return this.product;
    }

    public int getBillingStatus() {
        return this.billingStatus;
    }

    public String getServiceId() {
        return this.serviceId;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getAppId() {
        return this.appId;
    }

    /**
     * Returns the price code, not the keyword field; describe and getReferenceCode use this value.
     */
    public String getKeyword() {
        return this.priceCode;
    }

    public int getOptinStatus() {
        return optinStatus;
    }

    public String getOptinMtPattern() {
        return optinMtPattern;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getCreditName() {
        return creditName;
    }

    protected void setCreditName(String creditName) {
        this.creditName = creditName;
    }

    public String getCreditAmount() {
        return creditAmount;
    }

    protected void setCreditAmount(String creditAmount) {
        this.creditAmount = creditAmount;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    public String getPriceAmount() {
        return priceAmount;
    }

    public void setPriceAmount(String priceAmount) {
        this.priceAmount = priceAmount;
    }

    public void setBillingStatus(int billingStatus) {
        this.billingStatus = billingStatus;
    }

    public String getSummary() {
        return describe(null);
    }

    /**
     * Builds one space-separated line: keyword, serviceId, userId, sku, product, request id, price
     * code, then an optional "m" plus the multiplier in percent and "C" plus the callback status.
     * For example, a multiplier of 1.5 and status "2" end the line with " m150C2", while a
     * multiplier of 1 and status "2" end it with " C2".
     */
    public String describe(String callbackStatus) {
        StringBuilder sb = new StringBuilder();
        sb.append(keyword);
        sb.append(" ");
        sb.append(serviceId);
        sb.append(" ");
        sb.append(userId);
        sb.append(" ");
        // An empty or null sku and product are written as the text "null", so every field keeps
        // its place in the line.
        sb.append(TextUtils.isEmpty(sku) ? "null" : sku);
        sb.append(" ");
        sb.append(TextUtils.isEmpty(product) ? "null" : product);
        sb.append(" ");
        sb.append(getRequestId());
        sb.append(" ");
        sb.append(getKeyword());
        if (priceMultiplier != 1) {
            sb.append(" ");
            sb.append("m");
            sb.append(Math.round(priceMultiplier * 100));
        } else if (callbackStatus != null) {
            sb.append(" ");
        }
        if (callbackStatus != null) {
            sb.append("C");
            sb.append(callbackStatus);
        }
        return sb.toString();
    }

    public static List findPendingPayments(SQLiteDatabase db) {
        // Finds records that have a price amount and a status of 2 or 1, newest first.
        return queryMessages(db, "price_amount IS NOT NULL AND (billing_status = ? OR billing_status = ?)", new String[]{String.valueOf(2), String.valueOf(1)}, "created_at DESC");
    }

    public static List findBillingPending(SQLiteDatabase db) {
        return queryMessages(db, "billing_status = ?", new String[]{String.valueOf(1)}, null);
    }

    public static Message findByServiceAndProduct(SQLiteDatabase db, String serviceId, String product) {
        // The product is normalized the same way Builder.setProduct stores it, so a raw name still
        // matches its row. Rows come oldest first because they are sorted by created_at.
        List messages = queryMessages(db, "product = ? AND product_type = ? AND service_id = ?", new String[]{ProductNames.normalize(product), String.valueOf(1), serviceId}, "created_at");
        if (messages.size() > 0) {
            Iterator iterator = messages.iterator();
            Message message;
            while (iterator.hasNext()) {
                message = (Message) iterator.next();
                // A record with status 2 is preferred over one with status 1. If rows exist but
                // none has status 1 or 2, the method returns null.
                if (message.getBillingStatus() == 2) {
                    return message;
                }
            }
            iterator = messages.iterator();
            while (iterator.hasNext()) {
                message = (Message) iterator.next();
                if (message.getBillingStatus() == 1) {
                    return message;
                }
            }
        }
        return null;
    }

    public static Message findById(SQLiteDatabase db, long id) {
        // Ids are unique row ids, so at most the first row matters; with no match the method
        // returns null.
        List messages = queryMessages(db, "id = ?", new String[]{String.valueOf(id)}, null);
        if (messages.size() > 0) {
            return (Message) messages.get(0);
        }
        return null;
    }

    /**
     * Returns an empty list when the database is closed. If a column is missing,
     * getColumnIndexOrThrow throws IllegalArgumentException; this is caught, and only the rows
     * read before the error are returned.
     */
    private static List queryMessages(SQLiteDatabase db, String where, String[] selectionArgs, String order) {
        if (!db.isOpen()) {
            return Collections.emptyList();
        }
        ArrayList messages = new ArrayList();
        String[] cols = {"id", "service_id", "app_id", "user_id", "shortcode", "keyword", "pricecode", "product", "service_name", "billing_status", "optin_status", "optin_keyword", "optin_mtpattern", "optin_mopattern", "optin_shortcode", "created_at", "updated_at", "product_type", "credit_name", "credit_amount", "price_currency", "price_amount", "confirm_pattern", "failed_pattern", "sku", "request_id"};
        try {
            Cursor c = db.query("messages", cols, where, selectionArgs, null, null, order);
            if (c != null) {
                while (c.moveToNext()) {
                    Message msg = new Message();
                    msg.messageId = c.getLong(c.getColumnIndexOrThrow("id"));
                    msg.serviceId = c.getString(c.getColumnIndexOrThrow("service_id"));
                    msg.appId = c.getString(c.getColumnIndexOrThrow("app_id"));
                    msg.userId = c.getString(c.getColumnIndexOrThrow("user_id"));
                    msg.shortcode = c.getString(c.getColumnIndexOrThrow("shortcode"));
                    msg.keyword = c.getString(c.getColumnIndexOrThrow("keyword"));
                    msg.priceCode = c.getString(c.getColumnIndexOrThrow("pricecode"));
                    msg.product = c.getString(c.getColumnIndexOrThrow("product"));
                    msg.serviceName = c.getString(c.getColumnIndexOrThrow("service_name"));
                    msg.billingStatus = c.getInt(c.getColumnIndexOrThrow("billing_status"));
                    msg.optinStatus = c.getInt(c.getColumnIndexOrThrow("optin_status"));
                    msg.optinKeyword = c.getString(c.getColumnIndexOrThrow("optin_keyword"));
                    msg.optinMtPattern = c.getString(c.getColumnIndexOrThrow("optin_mtpattern"));
                    msg.optinMoPattern = c.getString(c.getColumnIndexOrThrow("optin_mopattern"));
                    msg.optinShortcode = c.getString(c.getColumnIndexOrThrow("optin_shortcode"));
                    msg.createdAt = c.getLong(c.getColumnIndexOrThrow("created_at"));
                    msg.updatedAt = c.getLong(c.getColumnIndexOrThrow("updated_at"));
                    msg.productType = c.getInt(c.getColumnIndexOrThrow("product_type"));
                    msg.creditName = c.getString(c.getColumnIndexOrThrow("credit_name"));
                    msg.creditAmount = c.getString(c.getColumnIndexOrThrow("credit_amount"));
                    msg.priceCurrency = c.getString(c.getColumnIndexOrThrow("price_currency"));
                    msg.priceAmount = c.getString(c.getColumnIndexOrThrow("price_amount"));
                    msg.confirmPattern = c.getString(c.getColumnIndexOrThrow("confirm_pattern"));
                    msg.failedPattern = c.getString(c.getColumnIndexOrThrow("failed_pattern"));
                    msg.sku = c.getString(c.getColumnIndexOrThrow("sku"));
                    msg.requestId = c.getString(c.getColumnIndexOrThrow("request_id"));
                    // A missing request id is derived the same way as in save. For example,
                    // createdAt 1000 and id 7 give "1000a7", so a record gets the same id in
                    // memory and after it is reloaded.
                    if (TextUtils.isEmpty(msg.requestId)) {
                        // derive a request id when none was stored
                        msg.requestId = msg.createdAt + "a" + msg.messageId;
                    }
                    messages.add(msg);
                }
                c.close();
            }
        } catch (IllegalArgumentException e) {
            DebugLog.logger.warn("Error when reading message data from local db. (IllegalArgumentException)");
        }
        return messages;
    }

    public boolean isPersisted() {
        return this.messageId != -1;
    }

    /**
     * The first call inserts a row; every later call on the same object goes to update. The method
     * returns false when the database is closed.
     */
    public boolean save(SQLiteDatabase db) {
        if (!db.isOpen()) {
            DebugLog.logger.warn("db not open!");
            return false;
        } else if (!isPersisted()) {
            DebugLog.logger.info("Persisting message object to db");
            ContentValues values = new ContentValues();
            values.put("service_id", this.serviceId);
            values.put("app_id", this.appId);
            values.put("user_id", this.userId);
            values.put("shortcode", this.shortcode);
            values.put("keyword", this.keyword);
            values.put("pricecode", this.priceCode);
            values.put("product", this.product);
            values.put("service_name", this.serviceName);
            values.put("billing_status", this.billingStatus);
            values.put("optin_status", this.optinStatus);
            values.put("optin_keyword", this.optinKeyword);
            values.put("optin_shortcode", this.optinShortcode);
            values.put("optin_mtpattern", this.optinMtPattern);
            values.put("optin_mopattern", this.optinMoPattern);
            values.put("created_at", this.createdAt);
            // updated_at is stamped with the current time on each write, not taken from the
            // object.
            this.updatedAt = System.currentTimeMillis();
            values.put("updated_at", this.updatedAt);
            values.put("product_type", this.productType);
            values.put("credit_name", this.creditName);
            values.put("credit_amount", this.creditAmount);
            values.put("price_currency", this.priceCurrency);
            values.put("price_amount", this.priceAmount);
            values.put("confirm_pattern", this.confirmPattern);
            values.put("failed_pattern", this.failedPattern);
            values.put("sku", this.sku);
            values.put("request_id", requestId);
            // insert returns -1 on failure, which leaves messageId at -1, so the isPersisted check
            // at the end returns false.
            this.messageId = db.insert("messages", null, values);
            // The request id can only be derived after the insert because it needs the new row id.
            // The row keeps the empty request_id that was written, and queryMessages derives the
            // same string again on every read.
            if (TextUtils.isEmpty(requestId)) {
                // derive a request id from the new row id
                requestId = this.createdAt + "a" + this.messageId;
            }
            return isPersisted();
        } else {
            return update(db);
        }
    }

    /**
     * Rewrites every column of the row whose id matches messageId and returns true only if at
     * least one row changed. For a record that has no row yet (id -1) nothing matches, so it
     * returns false.
     */
    public boolean update(SQLiteDatabase db) {
        if (!db.isOpen()) {
            return false;
        }
        DebugLog.logger.info("Updating message object in db");
        ContentValues values = new ContentValues();
        values.put("service_id", this.serviceId);
        values.put("app_id", this.appId);
        values.put("user_id", this.userId);
        values.put("shortcode", this.shortcode);
        values.put("keyword", this.keyword);
        values.put("pricecode", this.priceCode);
        values.put("product", this.product);
        values.put("service_name", this.serviceName);
        values.put("billing_status", this.billingStatus);
        values.put("optin_status", this.optinStatus);
        values.put("optin_keyword", this.optinKeyword);
        values.put("optin_shortcode", this.optinShortcode);
        values.put("optin_mtpattern", this.optinMtPattern);
        values.put("optin_mopattern", this.optinMoPattern);
        values.put("created_at", this.createdAt);
        this.updatedAt = System.currentTimeMillis();
        values.put("updated_at", this.updatedAt);
        values.put("product_type", this.productType);
        values.put("credit_name", this.creditName);
        values.put("credit_amount", this.creditAmount);
        values.put("price_currency", this.priceCurrency);
        values.put("price_amount", this.priceAmount);
        values.put("confirm_pattern", this.confirmPattern);
        values.put("failed_pattern", this.failedPattern);
        values.put("sku", this.sku);
        values.put("request_id", requestId);
        boolean bool = db.update("messages", values, "id = ? ", new String[]{String.valueOf(this.messageId)}) > 0;
        DebugLog.logger.info("Updated message object in db");
        return bool;
    }

    /**
     * Only records waiting on opt-in (status 1 or 3) send anything. The reply defaults to
     * optinKeyword; if an MO pattern is set and found in the body, the first match is sent
     * instead. A pattern that fails to compile is logged, and the default is kept.
     */
    public void handleMoMessage(String body) {
        if (optinStatus == 1 || optinStatus == 3) {
            String optinMessage = this.optinKeyword;
            if (!TextUtils.isEmpty(optinMoPattern)) {
                try {
                    Matcher matcher = Pattern.compile(optinMoPattern).matcher(body);
                    if (matcher.find()) {
                        optinMessage = matcher.group();
                        DebugLog.logger.info("Mo pattern matched! Keyword: " + optinMessage);
                    }
                } catch (PatternSyntaxException err) {
                    DebugLog.logger.warn("Can't compile pattern " + optinMoPattern);
                } catch (Exception e) {
                    DebugLog.logger.error("Unexpected exception while matching pattern.", e);
                }
            }
            DebugLog.logger.info("Sending " + optinMessage + " to " + optinShortcode);
            SmsSender.send(optinShortcode, optinMessage, null, null);
            // The status change to 2 stays in memory until save or update writes it.
            optinStatus = 2;
        }
    }

    /**
     * Statuses 2 and 3 are final: once either is set, every call returns false and nothing
     * changes. Matching ignores case, and an unknown word returns false. NOTCONFIRMED returns true
     * even when the status is already 1. A null status throws NullPointerException unless the
     * status is already final.
     */
    public boolean applyStatusString(String status) {
        boolean statusWasChanged;
        if (billingStatus == 2 || billingStatus == 3) {
            statusWasChanged = false;
        } else {
            statusWasChanged = true;
            if (status.equalsIgnoreCase("CONFIRMED")) {
                billingStatus = 2;
            } else if (status.equalsIgnoreCase("BILLFAIL")) {
                billingStatus = 3;
            } else if (status.equalsIgnoreCase("NOTCONFIRMED")) {
                billingStatus = 1;
            } else {
                statusWasChanged = false;
            }
        }
        return statusWasChanged;
    }

    /**
     * Sends at most one ordered broadcast per status change of this object. The receiver
     * permission is read from shared preferences and defaults to "". lastBroadcastStatus lives
     * only in this instance, so a copy reloaded from the database will broadcast its status again.
     */
    public void broadcastStatus(Context context) {
        if (PaymentApi.isBroadcastEnabled(context)) {
            synchronized (lock) {
                if (lastBroadcastStatus != billingStatus) {
                    SharedPreferences preferences = context.getSharedPreferences("com.fortumo.android.PREFS", 0);
                    String permission = preferences.getString("broadcast_permission", "");
                    Intent intent = new Intent("mp.info.PAYMENT_STATUS_CHANGED");
                    Bundle params = new Bundle();
                    params.putInt("billing_status", billingStatus);
                    params.putString("service_id", serviceId);
                    params.putString("product_name", product);
                    params.putString("credit_amount", creditAmount);
                    params.putString("credit_name", creditName);
                    params.putString("message_id", String.valueOf(messageId));
                    params.putString("payment_code", getRequestId());
                    params.putString("price_amount", priceAmount);
                    params.putString("price_currency", priceCurrency);
                    params.putString("user_id", userId);
                    intent.putExtras(params);
                    context.sendOrderedBroadcast(intent, permission);
                    lastBroadcastStatus = billingStatus;
                }
            }
        } else {
            DebugLog.logger.debug("Broadcasts is disabled.");
        }
    }

    /**
     * Static form for when no record exists: it sends message_id "-1" and the device id as
     * user_id, leaves out the price and credit extras, and does not skip repeated statuses.
     */
    public static void broadcastStatusChange(Context context, int status, String serviceId, String product) {
        if (PaymentApi.isBroadcastEnabled(context)) {
            SharedPreferences preferences = context.getSharedPreferences("com.fortumo.android.PREFS", 0);
            String permission = preferences.getString("broadcast_permission", "");
            Intent intent = new Intent("mp.info.PAYMENT_STATUS_CHANGED");
            Bundle params = new Bundle();
            params.putInt("billing_status", status);
            params.putString("service_id", serviceId);
            params.putString("product_name", product);
            params.putString("message_id", String.valueOf(-1));
            params.putString("user_id", DeviceUtils.getDeviceId(context));
            intent.putExtras(params);
            context.sendOrderedBroadcast(intent, permission);
        } else {
            DebugLog.logger.debug("Broadcasts is disabled.");
        }
    }

    public String getConfirmCode() {
        // The service id, user id, request id and app id are joined and hashed. BigInteger.mod
        // always gives 0 to 99999, even for a negative hash, and the loop pads the result, so a
        // remainder of 42 becomes "00042".
        String code = HashUtil.hash(this.serviceId + userId + getRequestId() + appId).mod(MODULUS).toString(10);
        while (code.length() < 5) {
            code = "0" + code;
        }
        return code;
    }

    public String getReferenceCode() {
        // Same as getConfirmCode, but the price code is added before appId in the hashed text and
        // the result is prefixed with "e". For example, a remainder of 42 gives "e00042".
        String code = HashUtil.hash(this.serviceId + userId + getRequestId() + getKeyword() + appId).mod(MODULUS).toString(10);
        while (code.length() < 5) {
            code = "0" + code;
        }
        return "e" + code;
    }

    public PaymentResult toSnapshot() {
        return new PaymentResult(this);
    }

    public String getConfirmPattern() {
        return this.confirmPattern;
    }

    public String getFailedPattern() {
        return this.failedPattern;
    }

    public String getSkuValue() {
        return sku;
    }

    public double getPriceMultiplier() {
        return priceMultiplier;
    }

    /**
     * Builds a new record in memory only; nothing is saved until save is called on the result.
     */
    public static class Builder {
        private PaymentService source;
        private Message message;

        /**
         * This constructor leaves source null. applyDetails and applyCode read source, so a
         * builder made this way should use setPriceDetails or setAmounts for prices instead.
         */
        public Builder(String serviceId, String appId, long createdAt) {
            this.message = new Message();
            this.message.createdAt = createdAt;
            this.message.serviceId = serviceId;
            this.message.appId = appId;
            this.message.keyword = "unknown";
            this.message.shortcode = "unknown";
        }

        public Builder(PaymentService service) {
            this.source = service;
            this.message = new Message();
            this.message.createdAt = System.currentTimeMillis();
            this.message.serviceId = this.source.getServiceId();
            this.message.serviceName = this.source.getName();
            this.message.appId = this.source.getAppId();
            // Payment mode 0 leaves keyword and shortcode null until applyDetails copies them from
            // the price entry. Any other mode marks them "unknown".
            if (this.source.getPaymentMode() != 0) {
                this.message.keyword = "unknown";
                this.message.shortcode = "unknown";
            }
        }

        /**
         * Overwrites all five fields, nulls included, unlike setAmounts, which keeps existing
         * values where the argument is null.
         */
        public Builder setPriceDetails(String priceAmount, String priceCurrency, String creditAmount, String creditName, String sku) {
            this.message.sku = sku;
            this.message.priceAmount = priceAmount;
            this.message.priceCurrency = priceCurrency;
            this.message.creditAmount = creditAmount;
            this.message.creditName = creditName;
            return this;
        }

        public Builder setAmounts(String priceAmount, String priceCurrency) {
            if (priceAmount != null) {
                this.message.priceAmount = priceAmount;
            }
            if (priceCurrency != null) {
                this.message.priceCurrency = priceCurrency;
            }
            return this;
        }

        public Builder applyDetails(PaymentDetails details) {
            if (this.source.getPaymentMode() != 0) {
                this.message.keyword = "unknown";
                this.message.shortcode = "unknown";
            } else {
                this.message.keyword = details.getKeyword();
                this.message.shortcode = details.getShortcode();
            }
            this.message.priceCode = details.getPriceCode();
            this.message.priceAmount = details.getPriceAmount();
            this.message.priceCurrency = details.getPriceCurrency();
            // Stores the credit amount already scaled by the multiplier, not the raw amount.
            this.message.creditAmount = details.computeCreditAmount();
            // The multiplier is copied only while credit is enabled; otherwise it stays 1, so
            // describe leaves out the "m" part.
            if (details.isCreditEnabled()) {
                this.message.priceMultiplier = details.getCreditMultiplier();
            }
            this.message.creditName = details.getCreditName();
            this.message.confirmPattern = details.getConfirmPattern();
            this.message.failedPattern = details.getFailedPattern();
            // Opt-in is set up only when the keyword, the MT pattern and the shortcode are all
            // non-empty. The MO pattern is optional and may stay null.
            if (!TextUtils.isEmpty(details.getOptinKeyword()) && !TextUtils.isEmpty(details.getOptinMtPattern()) && !TextUtils.isEmpty(details.getOptinShortcode())) {
                this.message.optinKeyword = details.getOptinKeyword();
                this.message.optinShortcode = details.getOptinShortcode();
                this.message.optinMtPattern = details.getOptinMtPattern();
                this.message.optinMoPattern = details.getOptinMoPattern();
                if (details.isOptinRequired()) {
                    this.message.optinStatus = 3;
                } else {
                    this.message.optinStatus = 1;
                }
            }
            return this;
        }

        public Builder applyCode(int code) {
            applyDetails(source.getPrice(code));
            return this;
        }

        /**
         * The product is normalized and stored before the type is checked. A type other than 0 or
         * 1 throws IllegalArgumentException after the product has already been changed.
         */
        public Builder setProduct(String product, int type) {
            this.message.product = ProductNames.normalize(product);
            if (type == 0 || type == 1) {
                this.message.productType = type;
                return this;
            }
            throw new IllegalArgumentException("wrong product type");
        }

        public Builder setUserId(String userId) {
            this.message.userId = userId;
            return this;
        }

        /**
         * Returns the same instance each time and does not validate it; onInit reports a missing
         * userId, so setUserId must be called before build.
         */
        public Message build() {
            return this.message;
        }
    }
}
