// Stand-in for the Tapjoy SDK's TJConnectListener (com.tapjoy, not served by any registry); ad services are not rebuilt.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
