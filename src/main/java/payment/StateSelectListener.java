/*
 * Dialog click handler for choosing a state: it closes the list and, when the activity has a
 * response, stores the chosen code under "__state__". Without a response, it only closes the list.
 */
package payment;

import android.content.DialogInterface;

import app.network.ProductInfo;

class StateSelectListener implements DialogInterface.OnClickListener {
    final PaymentActivity activity;

    StateSelectListener(PaymentActivity paymentActivity) {
        activity = paymentActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (activity.response != null) {
            String value = "";
            // Index 0 gives the empty string and index n gives ProductInfo.getAll()[n - 1].code,
            // so the list has one leading entry before the ProductInfo items. Example: which 2
            // reads element 1.
            if (which > 0) {
                value = ProductInfo.getAll()[which - 1].code;
            }
            activity.response.onPair("__state__", value);
        }
    }
}
