/*
 * Dialog click handler that passes the collected response parameters to the bound PaymentService
 * and removes dialog 1. The chosen button index is ignored.
 */
package payment;

import android.content.DialogInterface;

import app.network.DebugLog;

import java.util.Map;
import java.util.Set;

class ParamDialogListener implements DialogInterface.OnClickListener {
    final PaymentActivity activity;

    ParamDialogListener(PaymentActivity paymentActivity) {
        activity = paymentActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Keys and values are cast to String for the debug line, so a non-String entry throws
        // ClassCastException before applyParams is reached.
        for (Map.Entry pair : (Set<Map.Entry>) activity.response.getParams().entrySet()) {
            DebugLog.debug("param key: " + ((String) pair.getKey()) + " : param value: " + ((String) pair.getValue()));
        }
        // PaymentService.applyParams feeds each pair to the processor and then notifies
        // resultLock, releasing a processor thread blocked in onError.
        activity.paymentService.applyParams(activity.response.getParams());
        activity.removeDialog(1);
    }
}
