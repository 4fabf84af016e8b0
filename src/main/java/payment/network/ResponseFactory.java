/*
 * Reads the keys under one prefix. Each saved action is rebuilt from its nested bundle, in index
 * order, through ActionFactory. A Response2 is then made from the name, message, params and
 * actions, and finally the labels, error and logo are added to it.
 */
package payment.network;

import android.content.Context;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

import app.network.Response2;
import app.network.billing.ActionFactory;
import app.network.billing.PaymentProvider;
import app.network.billing.PaymentService;

/**
 * Rebuilds an action dialog from the bundle Response2.saveState wrote.
 */
public class ResponseFactory {
    private static final String KEY = "com.fortumo.android.bundle.";

    public static Response2 create(Context context, PaymentService service, Bundle b) {
        // LinkedHashMap keeps the saved order. If two actions share an id, the later one replaces
        // the earlier but keeps its position.
        Map<String, PaymentProvider> actions = new LinkedHashMap<String, PaymentProvider>();
        // With no saved count the default of 0 gives no actions.
        for (int i = 0; i < b.getInt(KEY + "ACTION_COUNT", 0); i++) {
            PaymentProvider action = ActionFactory.createAction(context, service, b.getBundle(KEY + "ACTION_" + i));
            actions.put(action.getId(), action);
        }
        Response2 response = new Response2(b.getString(KEY + "NAME"), b.getString(KEY + "MESSAGE"),
                (Map<String, String>) b.getSerializable(KEY + "PARAMS"), actions);
        Map<String, String> labels = (Map<String, String>) b.getSerializable(KEY + "LABELS");
        if (labels != null) {
            for (Map.Entry<String, String> e : labels.entrySet()) {
                response.addField(e.getKey(), e.getValue());
            }
        }
        response.setError(b.getString(KEY + "ERROR"));
        // -1 when no logo was saved.
        response.setLogo(b.getInt(KEY + "LOGO", -1));
        return response;
    }
}
