/*
 * Runs the payment-list parser over the stream and returns the first message whose service id and
 * product match. It returns null when none match.
 */
package app.network;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

import app.network.billing.Message;

/**
 * Picks the purchase of one product of one service from the server's payment list.
 */
public class ServiceFetchListener {
    private final String productId;
    private final String userId;
    private final String serviceId;
    private final String deviceId;

    public ServiceFetchListener(String productId, String userId, String serviceId, String deviceId) {
        this.productId = productId;
        this.userId = userId;
        this.serviceId = serviceId;
        this.deviceId = deviceId;
    }

    public Message parse(InputStream in) throws IOException {
        for (Message m : new PaymentHistoryParser().parse(in)) {
            // TextUtils.equals treats two nulls as equal. Only productId is trimmed and
            // lower-cased; the message's product is compared as parsed, so " Gold " matches a
            // stored "gold".
            if (TextUtils.equals(m.getServiceId(), serviceId)
                    && TextUtils.equals(m.getProduct(), ProductNames.normalize(productId))) {
                // deviceId serves only this log line.
                DebugLog.Logger.debug("Purchase of " + productId + " found for device " + deviceId);
                return m;
            }
        }
        return null;
    }
}
