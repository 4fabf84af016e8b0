/*
 * Holds a server-driven form and builds its dialog. labels decide which fields are shown and in
 * what order, and params hold the current values. Each text field writes edits straight back into
 * params. runAction copies every value into the chosen action before passing it on. bind refreshes
 * an existing dialog from the same state, finding views by fixed ids. saveState packs the form
 * into a Bundle.
 */
package app.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crypto.payload.Payload;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.network.billing.PaymentProvider;
import payment.network.ActionListener;
import payment.network.DialogFactory;

/**
 * A form the server asks the user to fill in (the action dialog): a message, an error line, one
 * text field per parameter and one button per action. Submit hands the values on through the
 * click listener; an action button writes the values into that action (encrypted when the
 * service gives a key) and hands it to the action listener.
 */
public class Response2 {
    /**
     * Prefix for every key written by saveState.
     */
    private static final String KEY = "com.fortumo.android.bundle.";

    protected final String name;
    private String message;
    private String error;
    private int logo = -1;
    /**
     * labels and params share keys. Both are insertion-ordered, so fields appear in the order they
     * were added. params may also hold values set through onPair that have no field.
     */
    private final LinkedHashMap<String, String> labels = new LinkedHashMap<String, String>();
    private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, PaymentProvider> actions;
    private DialogInterface.OnClickListener clickListener;
    private DialogInterface.OnCancelListener cancelListener;
    private ActionListener actionListener;

    /**
     * Each field's key doubles as its label, and a null value is stored as "". A null action map
     * becomes an empty one, so the loops over actions never meet null.
     */
    public Response2(String name, String message, Map<String, String> fields, Map<String, PaymentProvider> actions) {
        this.name = name;
        this.message = message;
        if (fields != null) {
            for (Map.Entry<String, String> e : fields.entrySet()) {
                labels.put(e.getKey(), e.getKey());
                params.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        this.actions = actions == null ? new LinkedHashMap<String, PaymentProvider>() : actions;
    }

    /** A field with its own label. */
    public void addField(String param, String label) {
        // Adding an existing field again only changes its label and keeps its current value. A
        // null label falls back to the parameter name.
        labels.put(param, label == null ? param : label);
        if (!params.containsKey(param)) {
            params.put(param, "");
        }
    }

    public Dialog createDialog(final Activity activity, DialogFactory factory) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView display = new TextView(activity);
        // Ids 2 and 3 let bind find these views again.
        display.setId(2);
        display.setVisibility(View.GONE);
        content.addView(display);
        TextView errorView = new TextView(activity);
        errorView.setId(3);
        content.addView(errorView);
        // Fields are numbered from 100 in labels order. bind walks labels in the same order, so
        // both loops must stay in step or values land in the wrong field.
        int id = 100;
        for (final String param : labels.keySet()) {
            TextView label = new TextView(activity);
            label.setText(labels.get(param));
            content.addView(label);
            EditText field = new EditText(activity);
            field.setId(id++);
            field.setText(params.get(param));
            field.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int a, int b, int c) {
                }

                public void onTextChanged(CharSequence s, int a, int b, int c) {
                }

                public void afterTextChanged(Editable s) {
                    // Every edit is copied into params at once, so getParams, runAction and
                    // saveState see the typed text without reading the views.
                    params.put(param, s.toString());
                }
            });
            content.addView(field);
        }
        // Adds one button per action, captioned with the action's id, in the map's iteration
        // order.
        for (final PaymentProvider action : actions.values()) {
            Button button = new Button(activity);
            button.setText(action.getId());
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    runAction(action);
                }
            });
            content.addView(button);
        }
        // A one-element array lets the click listener refer to the dialog before the factory has
        // returned it.
        final Dialog[] dialog = new Dialog[1];
        String[] buttons = { FileUtils.getText(activity, "ok"), null, FileUtils.getText(activity, "back") };
        dialog[0] = factory.createDialog(message, buttons, content, new View.OnClickListener() {
            public void onClick(View v) {
                // A view with id 4 reports a positive click to the click listener, if one is set.
                // Id 5 cancels the dialog, which reaches the cancel listener below.
                if (v.getId() == 4 && clickListener != null) {
                    clickListener.onClick(dialog[0], DialogInterface.BUTTON_POSITIVE);
                } else if (v.getId() == 5) {
                    dialog[0].cancel();
                }
            }
        });
        dialog[0].setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                if (cancelListener != null) {
                    cancelListener.onCancel(d);
                }
            }
        });
        return dialog[0];
    }

    /** Shows the current error and values in a dialog made by createDialog. */
    public void bind(Activity activity, Dialog dialog, DialogFactory factory) {
        TextView errorView = (TextView) dialog.findViewById(3);
        if (errorView != null) {
            errorView.setText(error);
            // A null error hides the line; any other text shows it.
            errorView.setVisibility(error == null ? View.GONE : View.VISIBLE);
        }
        int id = 100;
        for (String param : labels.keySet()) {
            EditText field = (EditText) dialog.findViewById(id++);
            // Fields whose text already matches are skipped, so setText and its watcher run only
            // on real changes.
            if (field != null && !field.getText().toString().equals(params.get(param))) {
                field.setText(params.get(param));
            }
        }
    }

    /**
     * Every entry in params, including ones without a field, becomes a filter on the action.
     * Values are encrypted only when an action listener supplies a payload. Without a listener,
     * the values are still written but the action goes nowhere.
     */
    void runAction(PaymentProvider action) {
        Payload payload = actionListener == null ? null : actionListener.getPayload();
        for (Map.Entry<String, String> e : params.entrySet()) {
            String value = payload == null ? e.getValue() : payload.encrypt(e.getValue());
            action.setCallback(new PaymentProvider.MessageFilter(e.getKey(), value, false, null));
        }
        if (actionListener != null) {
            actionListener.onAction(action);
        }
    }

    /**
     * Returns the live map, so changes by the caller reach the form.
     */
    public Map getParams() {
        return params;
    }

    public String getValue(String key) {
        return params.get(key);
    }

    public void onPair(String key, String value) {
        params.put(key, value);
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLogo(int resId) {
        logo = resId;
    }

    public void setListener(DialogInterface.OnClickListener listener) {
        clickListener = listener;
    }

    public void setListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    public void setListener(ActionListener listener) {
        actionListener = listener;
    }

    /**
     * Copies both maps into HashMaps for the bundle, so field order is not kept there. Actions are
     * stored as ACTION_0, ACTION_1 and so on, with their count. Listeners are not saved.
     */
    public Bundle saveState() {
        Bundle b = new Bundle();
        b.putString(KEY + "NAME", name);
        b.putString(KEY + "MESSAGE", message);
        b.putString(KEY + "ERROR", error);
        b.putInt(KEY + "LOGO", logo);
        b.putSerializable(KEY + "LABELS", new HashMap<String, String>(labels));
        b.putSerializable(KEY + "PARAMS", new HashMap<String, String>(params));
        b.putInt(KEY + "ACTION_COUNT", actions.size());
        int i = 0;
        for (PaymentProvider action : actions.values()) {
            b.putBundle(KEY + "ACTION_" + i++, action.getExtras());
        }
        return b;
    }
}
