/*
 * Polls the server's payment history for one service, user and Android id and saves new payments
 * into the local database. pollHistory builds a signed query URL and executes it with one retry
 * count and a timeout in milliseconds. onResponse parses the returned list and writes each message
 * whose request id is not among the pending payments read from the database.
 */
package app.network;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

import app.network.billing.Message;

public class PaymentHistoryRequest extends HttpRequester {
    private String serviceId;
    private String secret;
    private String userId;
    private SQLiteDatabase database;
    private String androidId;

    public PaymentHistoryRequest(Context context, String serviceId, String secret, String userId,
            String androidId, SQLiteDatabase database) {
        super(context);
        this.serviceId = serviceId;
        this.secret = secret;
        this.userId = userId;
        this.androidId = androidId;
        this.database = database;
    }

    /**
     * Returns true when a response came back with a status other than -1; a timeoutSeconds of 30
     * becomes a 30000 ms timeout.
     */
    public boolean pollHistory(int timeoutSeconds) {
        int RETRY_COUNT = 1;

        QueryBuilder queryBuilder = new QueryBuilder(uriBuilder("https://api.fortumo.com/"));
        queryBuilder.appendPath("api");
        queryBuilder.appendPath("in-app-payments");
        queryBuilder.appendPath("history.xml");
        queryBuilder.addParameter("service_id", serviceId);
        queryBuilder.addParameter("user_id", userId);
        queryBuilder.addParameter("android_id", androidId);
        queryBuilder.sign(secret);

        HttpResponse response = execute(new RequestParams(queryBuilder.build().toString(), null,
                RETRY_COUNT, timeoutSeconds * 1000, 0));
        return response != null && response.statusCode != -1;
    }

    @Override
    protected void onResponse(HttpResponse response) throws IOException {
        super.onResponse(response);
        // Pending payments are read once before parsing; a status other than 200 only logs the
        // response error.
        if (response.statusCode == 200) {
            List<Message> pendingPayments = Message.findPendingPayments(database);
            PaymentHistoryParser parser = new PaymentHistoryParser();
            List<Message> messages = parser.parse(response.stream);
            for (Message message : messages) {
                if (!containsPayment(pendingPayments, message)) {
                    DebugLog.Logger.debug("Added: " + message.getRequestId());
                    message.save(database);
                }
            }
        } else {
            DebugLog.Logger.error("Can't poll payment history", response.error);
        }
    }

    /**
     * Matches on request id with TextUtils.equals, so two null ids count as equal.
     */
    private boolean containsPayment(List payments, Message history) {
        for (Message payment : (List<Message>) payments) {
            if (TextUtils.equals(payment.getRequestId(), history.getRequestId())) {
                return true;
            }
        }
        return false;
    }
}
