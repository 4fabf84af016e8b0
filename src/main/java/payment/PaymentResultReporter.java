/*
 * Runnable that turns a finished purchase into the activity's result and its follow-up UI. A null
 * purchase or status 0 is reported as a cancel. Any other status builds a result Intent with the
 * purchase details and sets it as RESULT_OK. Depending on status and service, it then shows dialog
 * 8 or 9, shows a success toast, or finishes. tearDown runs for every non-cancel status, and the
 * activity stays open only for statuses 1 and 3.
 */
package payment;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import app.network.FileUtils;
import app.network.billing.Message;

class PaymentResultReporter implements Runnable {
    final Message purchase;
    final PaymentActivity activity;

    PaymentResultReporter(PaymentActivity paymentActivity, Message mpRequest) {
        activity = paymentActivity;
        purchase = mpRequest;
    }

    @Override
    public void run() {
        int status;
        // A missing purchase counts as status 0, so the early return below ensures purchase is
        // non-null for the rest of run.
        if (purchase == null) {
            status = 0;
        } else {
            status = purchase.getBillingStatus();
        }
        if (status == 0) {
            activity.reportCancel();
            return;
        }
        Intent returnData = new Intent();
        returnData.putExtra("com.fortumo.android.result.SERVICE_ID", purchase.getServiceId());
        returnData.putExtra("com.fortumo.android.result.BILLINGSTATUS", status);
        returnData.putExtra("com.fortumo.android.result.MESSAGEID", purchase.getMessageId());
        returnData.putExtra("com.fortumo.android.result.PRODUCT_NAME", purchase.getProduct());
        returnData.putExtra("com.fortumo.android.result.USER_ID", purchase.getUserId());
        returnData.putExtra("com.fortumo.android.result.PAYMENT_CODE", purchase.getRequestId());
        // Price extras are added only for status 2 with a loaded service, and credit extras only
        // when the service also sells virtual credits.
        if (activity.service != null && status == 2) {
            returnData.putExtra("com.fortumo.android.result.PRICE_CURRENCY", purchase.getPriceCurrency());
            returnData.putExtra("com.fortumo.android.result.PRICE_AMOUNT", purchase.getPriceAmount());
            if (activity.service.isVirtualCreditSales()) {
                returnData.putExtra("com.fortumo.android.result.CREDIT_NAME", purchase.getCreditName());
                returnData.putExtra("com.fortumo.android.result.CREDIT_AMOUNT", purchase.getCreditAmount());
            }
        }
        // -1 is Activity.RESULT_OK. It is set for every status that reaches this point, including
        // pending (1) and status 3.
        activity.setResult(-1, returnData);
        String message = null;
        // With a service in payment mode 4 no dialog or toast is chosen, but finishing still
        // follows the status rule at the end.
        if (activity.service == null || activity.service.getPaymentMode() != 4) {
            switch (status) {
                case 1:
                    // A pending purchase shows dialog 8 unless the service disables pending text.
                    // In that case the activity finishes here, and the final check does not finish
                    // it again.
                    if (activity.service == null || activity.service.isPendingTextEnabled()) {
                        activity.showDialog(8);
                        break;
                    } else {
                        activity.finish();
                        break;
                    }
                case 2:
                    if (activity.service == null) {
                        message = FileUtils.getString(activity, "nonconsumable_already_purchased", new String[0]);
                    } else {
                        // Example: amount 0.99 and currency EUR give "0.99 EUR". In virtual credit
                        // sales the display-string extra is replaced by "<credit amount> <credit
                        // name>".
                        String price = purchase.getPriceAmount() + " " + purchase.getPriceCurrency();
                        String itemDescription = activity.getIntent().getStringExtra("com.fortumo.android.extra.DISPLAY_STRING");
                        if (activity.service.isVirtualCreditSales()) {
                            itemDescription = purchase.getCreditAmount() + " " + purchase.getCreditName();
                        }
                        // An empty description uses the price-only string. Otherwise the product
                        // string is formatted with both the price and the description.
                        if (TextUtils.isEmpty(itemDescription)) {
                            message = String.format(FileUtils.getString(activity, "payment_success", new String[0]), new Object[]{price});
                            break;
                        }
                        message = String.format(FileUtils.getString(activity, "payment_success_product", price, itemDescription), new Object[]{price, itemDescription});
                        break;
                    }
                    break;
                case 3:
                    activity.showDialog(9);
                    break;
            }
        }
        if (message != null) {
            // 1 is Toast.LENGTH_LONG.
            Toast.makeText(activity, message, 1).show();
        }
        activity.tearDown();
        // Statuses 1 and 3 keep the activity alive so dialog 8 or 9 can stay on screen, and every
        // other status finishes it after tearDown.
        if (!(status == 1 || status == 3)) {
            activity.finish();
        }
    }
}
