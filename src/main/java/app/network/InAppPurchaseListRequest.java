/*
 * Asks the server for an in-app purchase message recorded for one product, device, service and
 * user, and saves any message found into the given database. requestByProduct stores those ids in
 * fields and executes a path-style URL. onResponse builds a ServiceFetchListener from the same
 * fields to parse the reply, so the request must go through requestByProduct for the parser to
 * receive them.
 */
package app.network;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;

import app.network.billing.Message;

public class InAppPurchaseListRequest extends HttpRequester {
    private Context context;
    private SQLiteDatabase database;
    private String productId;
    private String serviceId;
    private String userId;
    private String deviceId;

    public InAppPurchaseListRequest(Context context, SQLiteDatabase database) {
        super(context);
        this.database = database;
        this.context = context;
    }

    public void requestByProduct(String productId, String userId, String serviceId) {
        // An empty or null product, service or user id sends no request and leaves the fields from
        // any previous call.
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(userId)) {
            return;
        }

        this.productId = productId;
        this.userId = userId;
        this.serviceId = serviceId;
        this.deviceId = DeviceUtils.getDeviceId(context);

        // createSignature receives product, device, service and user ids, and the result is the
        // last path segment after product, device and service.
        String signature = createSignature(productId, DeviceUtils.getDeviceId(context), serviceId, userId);

        Uri.Builder url = this.uriBuilder("https://a.fortumo.com/");
        url.appendPath("api");
        url.appendPath("in-app-payments");
        url.appendPath("list-by-product");
        url.appendPath(productId);
        url.appendPath(deviceId);
        url.appendPath(serviceId);
        url.appendPath(signature);

        this.execute(new RequestParams(url.build().toString()));
    }

    @Override
    protected void onResponse(HttpResponse response) throws IOException {
        super.onResponse(response);
        // A null response, a status other than 200 or a missing body all surface as an
        // IOException.
        if (response == null || response.statusCode != 200 || response.stream == null) {
            throw new IOException();
        }
        try {
            ServiceFetchListener listener = new ServiceFetchListener(productId, userId, serviceId, deviceId);
            Message m = listener.parse(response.stream);
            response.stream.close();

            if (m != null) {
                DebugLog.Logger.debug("Message found in MpUtils server database");
                m.save(database);
            } else {
                DebugLog.Logger.debug("No message found in MpUtils server database");
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            DebugLog.logException(e);
            throw new IOException();
        } finally {
            if (response.stream != null) {
                response.stream.close();
            }
        }
    }
}
