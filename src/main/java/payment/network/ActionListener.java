package payment.network;

import com.crypto.payload.Payload;

import app.network.billing.PaymentProvider;

/**
 * What the action dialog reports: an action chosen, a link followed, and the key that protects
 * the values it sends.
 */
public interface ActionListener {
    void onAction(PaymentProvider action);

    void onEvent(String uri);

    /**
     * Gives the payload whose key protects the values the dialog sends.
     */
    Payload getPayload();
}
