package app.network.billing;

import android.app.Dialog;
import android.net.Uri;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Locale;

import app.network.DatabaseHelper;
import app.network.DebugLog;
import app.network.HttpRequester;
import app.network.PaymentRecord;
import payment.PaymentActivity;

/**
 * The web payment page: a dialog holding a WebView (id 1) that opens the billing server's widget
 * page for the payment. The page reports through the JavaScript object "PaymentBridge";
 * cancelling the dialog asks the server once for the payment's status. active says whether the
 * service allows the widget instead of SMS.
 */
public class WebWidget {
    public static boolean active;

    /** A service that pays through the widget (payment mode 3). */
    public static PaymentService createSession(String serviceId, String secret) {
        PaymentService service = new PaymentService(serviceId, secret);
        service.setDcbMode(3);
        return service;
    }

    public static Dialog createDialog(PaymentActivity activity, Message message, String priceAmount,
            String priceCurrency, String displayString, double multiplier, int fetchErrorCode) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView view = new WebView(activity);
        // bindDialog finds the view by this id, so the two must match.
        view.setId(1);
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebViewClient(new WidgetWebViewClient(activity));
        view.setWebChromeClient(new JsDialogChromeClient());
        view.setOnTouchListener(new FocusOnTouchListener());
        WidgetHolder holder = new WidgetHolder();
        holder.bridge = new JsBridge(activity, view);
        // The tag carries the holder to bindDialog, which reads it back from the view.
        view.setTag(holder);
        // The page can call only the methods of JsBridge marked @JavascriptInterface.
        view.addJavascriptInterface(holder.bridge, "PaymentBridge");
        dialog.setContentView(view);
        Uri.Builder url = HttpRequester.uriBuilder("https://widget.example/").appendPath("widget")
                .appendQueryParameter("service_id", message.getServiceId())
                .appendQueryParameter("payment_code", message.getRequestId())
                .appendQueryParameter("user_id", message.getUserId())
                .appendQueryParameter("display_string", displayString)
                .appendQueryParameter("multiplier", String.format(Locale.ENGLISH, "%.2f", multiplier))
                .appendQueryParameter("error", String.valueOf(fetchErrorCode));
        // The price goes to the page only when both amount and currency are given.
        if (priceAmount != null && priceCurrency != null) {
            url.appendQueryParameter("price_amount", priceAmount).appendQueryParameter("price_currency", priceCurrency);
        }
        view.loadUrl(url.build().toString());
        bindDialog(dialog, message, activity, null);
        return dialog;
    }

    public static void bindDialog(Dialog dialog, Message message, PaymentActivity activity, PaymentService service) {
        // The dialog must hold a view with id 1 whose tag is a WidgetHolder, as createDialog sets
        // up.
        WidgetHolder holder = (WidgetHolder) dialog.findViewById(1).getTag();
        dialog.setOnCancelListener(new WidgetCancelListener(holder, activity, message));
    }

    /** The page's way back: a paid or failed payment ends the purchase screen. */
    static class JsBridge {
        final WebView view;
        private final PaymentActivity activity;

        JsBridge(PaymentActivity activity, WebView view) {
            this.activity = activity;
            this.view = view;
        }

        @JavascriptInterface
        public void onSuccess(String requestId, String creditAmount, String priceAmount, String priceCurrency, String creditName) {
            DebugLog.Logger.info("Widget payment " + requestId + " paid: " + priceAmount + " " + priceCurrency
                    + " for " + creditAmount + " " + creditName);
            // Bridge methods run on a thread of the WebView's own, not the main thread, so the
            // view work is posted to the view and the result to the UI thread.
            view.post(new WebViewCleanupTask(this));
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.reportSuccess();
                }
            });
        }

        @JavascriptInterface
        public void onFailed() {
            view.post(new WebViewCleanupTask(this));
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.reportFailure();
                }
            });
        }
    }

    /** What one widget dialog keeps while its status check runs. */
    static class WidgetHolder {
        PaymentRecord processor;
        DatabaseHelper db;
        JsBridge bridge;
    }
}
