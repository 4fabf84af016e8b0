/*
 * When run, puts its pattern into the shared options map under its type, where later actions can
 * read it; the message and listener are not used. The pattern travels under the URL bundle key,
 * both when rebuilt from a Bundle and in getExtras.
 */
package app.network;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

import app.network.billing.Message;
import app.network.billing.PaymentListener;
import app.network.billing.PaymentProvider;
import app.network.billing.PaymentService;

/**
 * "trigger" action: hands its pattern on under its type to the requests that follow it.
 */
public class DcbEvent implements PaymentProvider {
    private final String type;
    private final String pattern;

    public DcbEvent(String type, String pattern) {
        this.type = type;
        this.pattern = pattern;
    }

    public DcbEvent(Context context, PaymentService service, Bundle b) {
        // NAME holds the type and URL holds the pattern, the same keys that getExtras writes.
        this(b.getString("com.fortumo.android.bundle.NAME"), b.getString("com.fortumo.android.bundle.URL"));
    }

    @Override
    public String getId() {
        return type;
    }

    @Override
    public void fetch(PaymentService service, Message message, Map options, PaymentListener.StatusListener listener) {
        // A null type or null options makes this a no-op; a null pattern is still stored under the
        // type.
        if (options != null && type != null) {
            options.put(type, pattern);
        }
    }

    @Override
    public void setCallback(MessageFilter callback) {
    }

    @Override
    public Bundle getExtras() {
        Bundle b = new Bundle();
        b.putString("com.fortumo.android.bundle.TYPE", "trigger");
        b.putString("com.fortumo.android.bundle.NAME", type);
        b.putString("com.fortumo.android.bundle.URL", pattern);
        return b;
    }
}
