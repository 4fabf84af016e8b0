/*
 * Sets the payment's status from a text when run: fetch passes status to message.applyStatusString
 * while holding the message's lock, and does not read the options. A null status leaves the
 * message unchanged. The status travels under the URL bundle key both when rebuilt from a Bundle
 * and in getExtras.
 */
package app.network;

import android.os.Bundle;

import java.util.Map;

import app.network.billing.Message;
import app.network.billing.PaymentListener;
import app.network.billing.PaymentProvider;
import app.network.billing.PaymentService;

/**
 * "payment" action: sets the payment's status (CONFIRMED, BILLFAIL or NOTCONFIRMED).
 */
public class PaymentAction implements PaymentProvider {
    private final String name;
    private final String status;

    public PaymentAction(String name, String status) {
        this.name = name;
        this.status = status;
    }

    public PaymentAction(Bundle b) {
        this(b.getString("com.fortumo.android.bundle.NAME"), b.getString("com.fortumo.android.bundle.URL"));
    }

    @Override
    public String getId() {
        return name;
    }

    @Override
    public void fetch(PaymentService service, Message message, Map options, PaymentListener.StatusListener listener) {
        if (status != null) {
            // Holding the message's monitor keeps other code that synchronizes on the same Message
            // from running while the status is applied.
            synchronized (message) {
                message.applyStatusString(status);
            }
        }
    }

    @Override
    public void setCallback(MessageFilter callback) {
    }

    @Override
    public Bundle getExtras() {
        Bundle b = new Bundle();
        b.putString("com.fortumo.android.bundle.TYPE", "payment");
        b.putString("com.fortumo.android.bundle.NAME", name);
        b.putString("com.fortumo.android.bundle.URL", status);
        return b;
    }
}
