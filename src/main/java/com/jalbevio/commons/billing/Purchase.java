/*
 * Gathers reportable details about a store transaction. The public constructor copies product
 * identifier, price and currency, and transaction id, date, receipt, signature and token into
 * nested value classes. It adds app info, user info and the game-specific object from
 * CommonsConfig. Every field is final and public, so a Purchase is read as a plain data container.
 */
package com.jalbevio.commons.billing;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.events.AppInfo;
import com.jalbevio.commons.events.UserInfo;

import java.util.Date;

import org.robovm.pods.billing.Product;
import org.robovm.pods.billing.Transaction;

/**
 * Holds various info containers to report on purchases / transactions.
 */
public final class Purchase {
    public final ProductInfo product;
    public final TransactionInfo transaction;
    public final AppInfo app;
    public final UserInfo user;
    /**
     * Whatever object CommonsConfig returns for custom game info; its shape is not fixed here.
     */
    public final Object game;

    /**
     * Final fields must be assigned, so this constructor sets each one to null; such an instance
     * carries no data.
     */
    private Purchase() {
        product = null;
        transaction = null;
        app = null;
        user = null;
        game = null;
    }

    public Purchase(final Transaction transaction) {
        product = new ProductInfo(transaction.getProduct());
        this.transaction = new TransactionInfo(transaction);
        app = new AppInfo();
        user = new UserInfo();
        game = CommonsConfig.getInstance().getCustomGameInfo();
    }

    public static class ProductInfo {
        public final String id;
        public final float price;
        public final String currency;

        private ProductInfo() {
            id = null;
            price = 0;
            currency = null;
        }

        public ProductInfo(final Product product) {
            this.id = product.getIdentifier();
            // The price is narrowed to float, so very precise amounts can lose digits.
            this.price = (float)product.getPrice();
            this.currency = product.getCurrencyCode();
        }
    }

    public static class TransactionInfo {
        public final String id;
        public final long date; // Milliseconds since epoch, 0 if unknown
        public final String receipt;
        public final String signature;
        public final String token;

        private TransactionInfo() {
            id = null;
            date = 0;
            receipt = null;
            signature = null;
            token = null;
        }

        public TransactionInfo(final Transaction transaction) {
            this.id = transaction.getIdentifier();
            final Date date = transaction.getDate();
            // A transaction without a date is stored as 0 instead of null.
            this.date = date != null ? date.getTime() : 0;
            this.receipt = transaction.getReceipt();
            this.signature = transaction.getSignature();
            this.token = transaction.getToken();
        }
    }
}
