/*
 * Groups payment provider actions under a name as one UI action that can be written to and rebuilt
 * from an Android Bundle. getExtras writes the name, a count and one nested bundle per action
 * under indexed keys. The Bundle constructor reads the same keys back and rebuilds each action
 * through ActionFactory. setCallback collects text values by id, and fetch passes them with the
 * name and an id-to-action map to the listener inside a PredefinedCcb.
 */
package app.network;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.network.billing.ActionFactory;
import app.network.billing.Message;
import app.network.billing.PaymentListener;
import app.network.billing.PaymentProvider;
import app.network.billing.PaymentService;

public class PredefinedAction implements UiAction {
    private final String name;
    /**
     * Raw list of PaymentProvider objects, null when the bundle held no actions; buildActionMap,
     * getExtras and toString treat null as empty.
     */
    private final List actions;
    private Map parameters;

    public PredefinedAction(String name, List actions) {

        this.name = name;
        this.actions = actions;
        this.parameters = new HashMap();
    }

    public PredefinedAction(Context context, PaymentService message, Bundle extras) {
        this.parameters = new HashMap();
        // A missing count reads as 0 and leaves actions null.
        int ccbActionCount = extras.getInt("com.fortumo.android.bundle.ACTION_COUNT", 0);
        name = extras.getString("com.fortumo.android.bundle.NAME");
        List<PaymentProvider> actions;

        if (ccbActionCount > 0) {
            actions = new ArrayList<PaymentProvider>();
            for (int i = 0; i < ccbActionCount; i++) {
                PaymentProvider action = ActionFactory.createAction(context, message, extras.getBundle("com.fortumo.android.bundle.ACTION_"+i));
                // Null actions from the factory are dropped, so a count of 3 with one null
                // rebuilds 2 actions, which getExtras then writes as ACTION_0 and ACTION_1.
                if (action != null) {
                    DebugLog.Logger.debug("Adding " + action.getId() + " to predefined actions");
                    actions.add(action);
                } else {
                    DebugLog.Logger.debug("Trying to deserialize CCB action but it is null");
                }
            }
        } else {
            actions = null;
        }

        this.actions = actions;
    }

    /**
     * When two actions share an id, the later one in the list wins.
     */
    private Map buildActionMap() {
        int count = actions != null ? actions.size() : 0;
        Map<String, PaymentProvider> ccbActionMap = new HashMap<String, PaymentProvider>();
        for (int i = 0; i < count; i++) {
            PaymentProvider action = (PaymentProvider) actions.get(i);
            ccbActionMap.put(action.getId(), action);
        }

        return ccbActionMap;
    }

    @Override
    public Bundle getExtras() {
        int ccbActionCount = actions != null ? actions.size() : 0;
        Bundle extras = new Bundle();
        extras.putString("com.fortumo.android.bundle.TYPE", "ui_predefined");
        extras.putString("com.fortumo.android.bundle.NAME", name);

        // The count is written only for at least one action; the Bundle constructor reads its
        // absence as null actions.
        if (ccbActionCount > 0) {
            extras.putInt("com.fortumo.android.bundle.ACTION_COUNT", ccbActionCount);
            for(int i = 0; i < ccbActionCount; i++){
                PaymentProvider predefinedPMAction = (PaymentProvider) actions.get(i);
                extras.putBundle("com.fortumo.android.bundle.ACTION_" + i, predefinedPMAction.getExtras());
            }
        }

        DebugLog.Logger.debug("bundle: " + extras.toString());
        return extras;
    }

    @Override
    public void setCallback(PaymentProvider.MessageFilter pam) {
        // Only pairs with non-null id and text are kept, and a later value for the same id
        // replaces the earlier one.
        if(pam != null && pam.getId() != null && pam.getText() != null){
            parameters.put(pam.getId(), pam.getText());
        }
    }

    @Override
    public String getId() {
        return name;
    }

    @Override
    public String toString() {
        // For the name pack and actions with ids a and b this gives "pack actions: [a,b]".
        int count = actions != null ? actions.size() : 0;
        String referencingActionTxt = "";
        for(int i = 0; i < count;i++){
            if(referencingActionTxt.length() != 0){
                referencingActionTxt += ",";
            }
            referencingActionTxt += ((PaymentProvider)actions.get(i)).getId() + "";
        }
        return getId() + " actions: [" + referencingActionTxt + "]";
    }

    @Override
    public void fetch(final PaymentService message, Message originMessage, Map context, final PaymentListener.StatusListener processCallback) {
        PredefinedCcb paymentMessageCcb = new PredefinedCcb(message, name, parameters, buildActionMap());
        processCallback.onError(paymentMessageCcb);
    }

}
