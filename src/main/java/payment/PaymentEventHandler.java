/*
 * Routes actions and string events from the payment flow to the activity. HttpAction instances go
 * to the payment service with the activity's current message and instance id while dialog 0 shows;
 * other actions close dialog 1 and are applied as results. Event ids pick a dialog or step, and
 * web links open in an activity that views them.
 */
package payment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.crypto.payload.Payload;

import payment.network.ActionListener;
import app.network.DebugLog.Logger;
import app.network.billing.HttpAction;
import app.network.billing.PaymentProvider;

class PaymentEventHandler implements ActionListener {
    
    final PaymentActivity activity;
    
    PaymentEventHandler( PaymentActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onAction(PaymentProvider action) {
        Logger.debug("Action: " + action.getId());
        if (action instanceof HttpAction) {
            activity.showDialog( 0 );
            activity.paymentService.onMessageStatus( (HttpAction) action, activity.message, activity.instanceId );
        } else {
            activity.removeDialog( 1 );
            activity.paymentService.applyResult(action);
        }
    }

    @Override
    public void onEvent(String id) {
        Logger.debug("Event: " + id);
        // Ids are matched ignoring case; an id that matches no branch is ignored.
        if (id.equalsIgnoreCase("fortumo:dialog/terms")) {
            Dialog dialog = activity.createPriceDialog( Dialog.BUTTON1 );
            dialog.setOnKeyListener( PaymentActivity.backKeyListener );
            dialog.show();
            
        } else if (id.equalsIgnoreCase("fortumo:dialog/help")) {
            activity.showDialog( 4 );
                
        } else if (id.equalsIgnoreCase("fortumo:dialog/action")) {
            // Close previous progress dialog
            activity.removeDialog( 1 );
            // Removing first drops the activity's cached dialog, so showDialog(1) builds a fresh
            // one instead of reusing it.
            activity.showDialog( 1 );
                
        } else if (id.equalsIgnoreCase("fortumo:dialog/restart")) {
            activity.removeDialog( 1 );
            activity.completePayment();
                
        } else if (id.equalsIgnoreCase("fortumo:finish")) {
            activity.onMessageUpdate(activity.message);
        
        } else if (id.equalsIgnoreCase("fortumo:dialog/state")) {
            activity.showDialog( 16 );
        
        } else if (id.indexOf("http://") == 0 || id.indexOf("https://") == 0) {
            try {
                activity.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse(id)) );
            } catch (Exception e) {
                Logger.error("",e);
            }
        }
    }

    @Override
    public Payload getPayload() {
        // Returns null when there is no service, no key, or the Payload constructor throws.
        if (activity.service != null && activity.service.getCcbEncKey() != null) {
            try {
                return new Payload(activity.service.getCcbEncKey());
            } catch (Exception e) {
                Logger.error("", e);
            }
        }
        return null;
    }
    
}
