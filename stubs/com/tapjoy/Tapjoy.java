// Stand-in for the Tapjoy SDK's Tapjoy and its currency server (com.tapjoy, not served by any registry); ad services are not rebuilt.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

/**
 * Connects with an SDK key and keeps the user's currency balance, which completed offers raise and
 * spending lowers.
 */
public final class Tapjoy {
    static final String CURRENCY = "coins";
    private static boolean connected;
    private static int balance;

    private Tapjoy() {
    }

    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
        connected = context != null && sdkKey != null && !sdkKey.isEmpty();
        if (connected) {
            listener.onConnectSuccess();
        } else {
            listener.onConnectFailure();
        }
    }

    static boolean isConnected() {
        return connected;
    }

    /** Stand-in only: the user completes an offer worth amount (a test's own call). */
    public static void awardCurrency(int amount) {
        balance += amount;
    }

    public static void setActivity(Activity activity) {
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }

    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        if (connected) {
            listener.onGetCurrencyBalanceResponse(CURRENCY, balance);
        } else {
            listener.onGetCurrencyBalanceResponseFailure("Not connected");
        }
    }

    public static void spendCurrency(int amount, TJSpendCurrencyListener listener) {
        if (!connected || amount > balance) {
            listener.onSpendCurrencyResponseFailure(connected ? "Balance too low" : "Not connected");
            return;
        }
        balance -= amount;
        listener.onSpendCurrencyResponse(CURRENCY, balance);
    }
}
