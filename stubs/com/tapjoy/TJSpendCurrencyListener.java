// Stand-in for the Tapjoy SDK's TJSpendCurrencyListener (com.tapjoy, not served by any registry); ad services are not rebuilt.
package com.tapjoy;

public interface TJSpendCurrencyListener {
    void onSpendCurrencyResponse(String currencyName, int balance);

    void onSpendCurrencyResponseFailure(String error);
}
