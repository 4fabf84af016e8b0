// Stand-in for the Tapjoy SDK's TJGetCurrencyBalanceListener (com.tapjoy, not served by any registry); ad services are not rebuilt.
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {
    void onGetCurrencyBalanceResponse(String currencyName, int balance);

    void onGetCurrencyBalanceResponseFailure(String error);
}
