/*
 * A snapshot of a completed purchase for event logging. The product's price, currency, title and
 * identifier are copied from the transaction, and the country code, app version, current level and
 * available credits are added.
 */
package com.jalbevio.wordsnack.events;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.wordsnack.status.PlayerStatus;

import org.robovm.pods.analytics.EventParameterName;
import org.robovm.pods.billing.Transaction;

class PurchaseEvent
{

    /**
     * Field initializers run before the constructor body, so the country code and app version are
     * also read when the event is created.
     */
    public final String countryCode = Localization.getInstance().getCountryCode();

    public final String appVersion = CommonsConfig.getInstance().getAppVersion();

    /**
     * The transaction is marked transient, so any serialization that honors the modifier leaves it
     * out. Only the values copied from it are meant to appear.
     */
    private final transient Transaction transaction;

    /**
     * The annotations give these fields the parameter names itemPrice, currency, itemName and
     * itemId, instead of their Java field names.
     */
    @EventParameterName("itemPrice")
    public final double price;

    @EventParameterName("currency")
    public final String currency;

    @EventParameterName("itemName")
    public final String productName;

    @EventParameterName("itemId")
    public final String productId;

    public final String level;

    public final int remainingCredits;


    public PurchaseEvent(Transaction transaction)
    {
        this.transaction = transaction;

        price = transaction.getProduct().getPrice();
        currency = transaction.getProduct().getCurrencyCode();
        productName = transaction.getProduct().getTitle();
        productId = transaction.getProduct().getIdentifier();
        level = Events.getLevelNameForEvents();
        remainingCredits = PlayerStatus.getInstance().getAvailableCredits();
    }

}
