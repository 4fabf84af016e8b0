/*
 * Connects the payment activity to the bound PaymentService. On connect it stores the service on
 * the activity and passes the display string as the "display_string" parameter, or null params. It
 * also registers the activity as processor listener. If no service data is loaded and no fetch is
 * running, it starts ServiceConnectTask on a new thread. Disconnection does nothing.
 */
package payment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.network.DebugLog;

import java.util.HashMap;
import java.util.Map;

class PaymentServiceConnection implements ServiceConnection {
    final PaymentActivity activity;

    PaymentServiceConnection(PaymentActivity paymentActivity) {
        activity = paymentActivity;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binderVar) {
        // Binders of any other type are ignored, leaving paymentService unset.
        if (binderVar instanceof PaymentService.LocalBinder) {
            DebugLog.Logger.debug("Service bound");
            activity.paymentService = ((PaymentService.LocalBinder) binderVar).getService();
            if (activity.displayString != null) {
                Map params = new HashMap();
                params.put("display_string", activity.displayString);
                activity.paymentService.setParams(params);
            } else {
                activity.paymentService.setParams((Map) null);
            }
            activity.paymentService.setProcessorListener(activity);
            // The connect work runs off the main thread because it may call
            // isNonConsumablePurchased, which can make a server request.
            if (activity.service == null && !activity.fetching) {
                new Thread(new ServiceConnectTask(this)).start();
            }
        }
    }
}
