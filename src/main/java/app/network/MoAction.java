/*
 * Sends one SMS when run: fetch passes the shortcode and content to SmsSender and does not use the
 * message, options or listener. The URL key holds the shortcode and PARAMS holds the content, both
 * in the constructor that takes a Bundle and in getExtras, so the action can be rebuilt from its
 * extras.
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
 * "mo" action: sends an SMS with the given content to the shortcode.
 */
public class MoAction implements PaymentProvider {
    private final String name;
    private final String shortcode;
    private final String content;

    public MoAction(String name, String shortcode, String content) {
        this.name = name;
        this.shortcode = shortcode;
        this.content = content;
    }

    public MoAction(Context context, PaymentService service, Bundle b) {
        // context and service are not read.
        this(b.getString("com.fortumo.android.bundle.NAME"), b.getString("com.fortumo.android.bundle.URL"),
                b.getString("com.fortumo.android.bundle.PARAMS"));
    }

    @Override
    public String getId() {
        return name;
    }

    @Override
    public void fetch(PaymentService service, Message message, Map options, PaymentListener.StatusListener listener) {
        // Nothing is reported back to the listener here.
        SmsSender.send(shortcode, content, null, null);
    }

    @Override
    public void setCallback(MessageFilter callback) {
    }

    @Override
    public Bundle getExtras() {
        Bundle b = new Bundle();
        b.putString("com.fortumo.android.bundle.TYPE", "mo");
        b.putString("com.fortumo.android.bundle.NAME", name);
        b.putString("com.fortumo.android.bundle.URL", shortcode);
        b.putString("com.fortumo.android.bundle.PARAMS", content);
        return b;
    }
}
