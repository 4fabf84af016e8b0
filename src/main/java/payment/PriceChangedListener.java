/*
 * Dialog click handler for picking a price: it logs the new index and how far it moved, stores it
 * as paymentIndex, closes the list and shows dialog 2.
 */
package payment;

import android.content.DialogInterface;

import java.util.Map;

class PriceChangedListener implements DialogInterface.OnClickListener {
    final PaymentActivity activity;

    PriceChangedListener(PaymentActivity paymentActivity) {
        activity = paymentActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Map params = activity.createAnalyticsParams();
        params.put("tc", Integer.toString(which));
        // Computed before paymentIndex is overwritten. Example: old index 1, picked 3, gives
        // direction "2", and picked 0 gives "-1".
        params.put("direction", Integer.toString(which - activity.paymentIndex));
        Statistics.logEvent("Virtual Credits Price Changed", params);
        activity.paymentIndex = which;
        dialog.dismiss();
        activity.showDialog(2);
    }
}
