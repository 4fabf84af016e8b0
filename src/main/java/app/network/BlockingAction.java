/*
 * Asks the user for one value through the status listener and stores it in the shared options map
 * under param, so the actions run after it can read it there. fetch builds one Response2 prompt
 * with a single field, passes it to listener.onError, and reads the entered value back from the
 * prompt as soon as that call returns. The constructor that takes a Bundle and getExtras use the
 * same prefixed keys, so an action written to extras can be rebuilt from them.
 */
package app.network;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

import app.network.billing.Message;
import app.network.billing.PaymentListener;
import app.network.billing.PaymentService;

/**
 * "ui_prompt" action: asks the user for one value and waits for it; a value that does not match
 * the pattern is asked again with the error label. The value goes on under param to the requests
 * that follow.
 */
public class BlockingAction implements UiAction {
    /**
     * Prefix shared by the Bundle constructor and getExtras; a key renamed in one place but not
     * the other makes the rebuilt action read null.
     */
    private static final String KEY = "com.fortumo.android.bundle.";
    private final String name;
    private final String param;
    /**
     * Regular expression that the whole value must match, through String.matches; null accepts any
     * value.
     */
    private final String pattern;
    private final String label;
    /**
     * Shown when the value is asked for again; displayError takes its place when this is null.
     */
    private final String errorLabel;
    private final String displayError;
    private final boolean remember;
    private final int inputType;

    public BlockingAction(String name, String param, String pattern, String label, String errorLabel,
            String displayError, boolean remember, int inputType) {
        this.name = name;
        this.param = param;
        this.pattern = pattern;
        this.label = label;
        this.errorLabel = errorLabel;
        this.displayError = displayError;
        this.remember = remember;
        this.inputType = inputType;
    }

    public BlockingAction(Context context, PaymentService service, Bundle b) {
        // Missing strings come back null, while remember defaults to true and inputType to 1 when
        // the bundle lacks them; context and service are not read.
        this(b.getString(KEY + "NAME"), b.getString(KEY + "PARAM"), b.getString(KEY + "PATTERN"),
                b.getString(KEY + "LABEL"), b.getString(KEY + "ERROR_LABEL"), b.getString(KEY + "DISPLAY_ERROR"),
                b.getBoolean(KEY + "REMEMBER", true), b.getInt(KEY + "INPUT_TYPE", 1));
    }

    @Override
    public String getId() {
        return name;
    }

    @Override
    public void fetch(PaymentService service, Message message, Map options, PaymentListener.StatusListener listener) {
        // One prompt object is reused for every attempt, so the error set after one try is still
        // on it for the next.
        Response2 prompt = new Response2(name, label, null, null);
        prompt.addField(param, label);
        String value;
        // Asks again only while a pattern is set, a value came back, the value fails the pattern
        // and the thread is not interrupted; with pattern "\d{4}", "12a4" asks again and "1234"
        // stops.
        do {
            listener.onError(prompt);
            value = prompt.getValue(param);
            // Set after every read, the first one included; it only shows if the loop goes round
            // again.
            prompt.setError(errorLabel != null ? errorLabel : displayError);
        } while (pattern != null && value != null && !value.matches(pattern) && !Thread.currentThread().isInterrupted());
        // A null value or null options leaves the map unchanged; a loop left through interruption
        // still stores the last value, even one that did not match.
        if (options != null && value != null) {
            options.put(param, value);
        }
    }

    @Override
    public void setCallback(MessageFilter callback) {
    }

    @Override
    public Bundle getExtras() {
        Bundle b = new Bundle();
        // The action kind is written here but is not read back by this class's constructor.
        b.putString(KEY + "TYPE", "ui_prompt");
        b.putString(KEY + "NAME", name);
        b.putString(KEY + "PARAM", param);
        b.putString(KEY + "PATTERN", pattern);
        b.putString(KEY + "LABEL", label);
        b.putString(KEY + "ERROR_LABEL", errorLabel);
        b.putString(KEY + "DISPLAY_ERROR", displayError);
        b.putBoolean(KEY + "REMEMBER", remember);
        b.putInt(KEY + "INPUT_TYPE", inputType);
        return b;
    }
}
