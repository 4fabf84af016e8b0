/*
 * UI-thread step that ServiceConnectTask posts: it starts the service fetch and records analytics
 * about it. If the activity has no serviceFetcher, it reports failure and stops. Otherwise it
 * marks the activity as fetching, calls onResponse with the service id and app secret, and logs
 * "Fetching started". The event carries the operator's mcc and mnc and, when available, the cached
 * bundle version, and the service id is added as a session parameter.
 */
package payment;

import android.text.TextUtils;

import app.network.DebugLog;
import app.network.DeviceUtils;
import app.network.DeviceUtils.OperatorInfo;
import app.network.billing.CachedXmlLoader;

import java.util.Map;

class FetchStartTask implements Runnable {
    final ServiceConnectTask task;

    FetchStartTask(ServiceConnectTask serviceConnectTask) {
        task = serviceConnectTask;
    }

    @Override
    public void run() {
        // serviceFetcher can be null here even though ServiceConnectTask checked it, because that
        // check ran on a background thread and a failed startServiceFetch does not stop that
        // thread from posting this task.
        if (task.connection.activity.serviceFetcher == null) {
            DebugLog.error("ServiceFetcher seems to be null in onServiceConnected(), Activity probably lost, aborting ..");
            task.connection.activity.reportFailure();
            return;
        }
        // fetching is set before the fetch begins. PaymentServiceConnection starts a new
        // ServiceConnectTask only while fetching is false.
        task.connection.activity.fetching = true;
        task.connection.activity.serviceFetcher.onResponse(task.connection.activity, task.connection.activity.serviceId, task.connection.activity.appSecret);
        Map params = task.connection.activity.createAnalyticsParams();
        OperatorInfo oinfo = DeviceUtils.getOperatorInfo(task.connection.activity);
        params.put("mcc", oinfo.getMcc());
        params.put("mnc", oinfo.getMnc());
        String bundleVersion = CachedXmlLoader.getVersion(task.connection.activity, task.connection.activity.serviceId, oinfo);
        // An empty or null version from CachedXmlLoader leaves the "bundle version" key out of the
        // event.
        if (!TextUtils.isEmpty(bundleVersion)) {
            params.put("bundle version", bundleVersion);
        }
        Statistics.logEvent("Fetching started", params);
        Statistics.addParam("service id", task.connection.activity.serviceId);
    }
}
