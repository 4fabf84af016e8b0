/*
 * Describes one price point as a serializable value object: its price, currency and price code,
 * the SMS shortcode and keyword, the opt-in settings, the result patterns and a raw credit amount
 * with a multiplier. computeCreditAmount scales the raw credit, renderTemplate puts the scaled
 * value into the display template, and getProductInfo pairs the price code with that text.
 * Message.Builder.applyDetails copies these fields into a payment record.
 */
package app.network.billing;

import app.network.DebugLog;
import app.network.ProductInfo;

import java.io.Serializable;

public class PaymentDetails implements Serializable {
    private String priceAmount;
    private String priceCurrency;
    private String priceCode;
    private boolean flagOne;
    private String template;
    private String productName;
    private String merchantName;
    private String currency;
    private String shortcode;
    private String keyword;
    private String creditAmountRaw;
    private String creditName;
    private String optinShortcode;
    private String optinKeyword;
    private String optinMtPattern;
    private String optinMoPattern;
    private boolean optinRequired;
    private String optinMessage;
    private String confirmPattern;
    private String failedPattern;
    private String sku;
    /**
     * With the defaults, credit enabled and a multiplier of 1, computeCreditAmount returns the
     * parsed amount unchanged.
     */
    private boolean creditEnabled = true;
    private double creditMultiplier = 1;

    public String getPriceAmount() {
        return priceAmount;
    }

    public void setPriceAmount(String amount) {
        priceAmount = amount;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setPriceCurrency(String currency) {
        priceCurrency = currency;
    }

    public String getPriceCode() {
        return priceCode;
    }

    public void setPriceCode(String code) {
        priceCode = code;
    }

    public boolean isFlagOne() {
        return flagOne;
    }

    public void setFlagOne(boolean isFree) {
        flagOne = isFree;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getShortcode() {
        return shortcode;
    }

    public void setShortcode(String shortcode) {
        this.shortcode = shortcode;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setCreditAmountRaw(String creditAmount) {
        creditAmountRaw = creditAmount;
    }

    public String getCreditName() {
        return creditName;
    }

    public void setCreditName(String creditName) {
        this.creditName = creditName;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getOptinShortcode() {
        return optinShortcode;
    }

    public void setOptinShortcode(String optinShortcode) {
        this.optinShortcode = optinShortcode;
    }

    public String getOptinKeyword() {
        return optinKeyword;
    }

    public void setOptinTemplate(String optinTemplate) {
        optinKeyword = optinTemplate;
    }

    public String getOptinMtPattern() {
        return optinMtPattern;
    }

    public void setOptinMtPattern(String optinMtPattern) {
        this.optinMtPattern = optinMtPattern;
    }

    public boolean isOptinRequired() {
        return optinRequired;
    }

    public void setOptinRequired(boolean optinRequired) {
        this.optinRequired = optinRequired;
    }

    @Override
    public String toString() {
        return null;
    }

    public void setOptinMoPattern(String optinMo) {
        optinMoPattern = optinMo;
    }

    public String getOptinMoPattern() {
        return optinMoPattern;
    }

    public void setFailedPattern(String failedPattern) {
        this.failedPattern = failedPattern;
    }

    public String getFailedPattern() {
        return failedPattern;
    }

    public void setConfirmPattern(String confirmPattern) {
        this.confirmPattern = confirmPattern;
    }

    public String getConfirmPattern() {
        return confirmPattern;
    }

    public void setOptinMessage(String optinMessage) {
        this.optinMessage = optinMessage;
    }

    public String getOptinMessage() {
        return optinMessage;
    }

    public void setCreditMultiplier(double creditMultiplier) {
        this.creditMultiplier = creditMultiplier;
    }

    public double getCreditMultiplier() {
        return creditMultiplier;
    }

    public boolean isCreditEnabled() {
        return creditEnabled;
    }

    public void setCreditEnabled(boolean creditEnabled) {
        this.creditEnabled = creditEnabled;
    }

    /**
     * Returns the template unchanged when credit is disabled or no raw amount is set. Otherwise
     * the first match of the raw amount is replaced with the scaled amount: template "Get 100
     * coins", raw "100" and multiplier 1.5 give "Get 150 coins". replaceFirst treats the raw
     * amount as a regular expression.
     */
    public String renderTemplate() {
        if (!creditEnabled || creditAmountRaw == null) {
            return template;
        }

        String credit = computeCreditAmount();

        if (credit != null) {
            return template.replaceFirst(creditAmountRaw, credit);
        } else {
            return template;
        }
    }

    /**
     * Parses the raw amount as an integer, multiplies it and rounds down: raw "10" with multiplier
     * 1.25 gives 12.5, which becomes "12". A non-integer raw value such as "10.5" falls back to
     * the raw text unscaled, and a null raw value also fails to parse, so the result is null.
     */
    public String computeCreditAmount() {
        String creditAmount;
        if (creditEnabled) {
            try {
                creditAmount = Integer.toString((int) Math.floor(Integer.parseInt(creditAmountRaw) * creditMultiplier));
            } catch (NumberFormatException e) {
                DebugLog.logger.warn("Failed to parse credit amount.");
                creditAmount = creditAmountRaw;
            }
        } else {
            creditAmount = creditAmountRaw;
        }
        return creditAmount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * The price as a product entry: its price code and the label shown for it.
     */
    public ProductInfo getProductInfo() {
        // The label is the rendered template, so it shows the scaled credit amount and not the raw
        // one.
        return new ProductInfo(priceCode, renderTemplate());
    }
}
