package app.network;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.util.HashMap;
import java.util.Map;

import app.network.billing.Message;
import payment.Statistics;

/**
 * Asks the billing server for the status of one payment (GET status.xml, signed with the app
 * secret; the answer is a payment element whose status is CONFIRMED, BILLFAIL or NOTCONFIRMED),
 * applies it to the message and stores a change.
 */
public class PaymentRecord extends HttpRequester {
    public interface Listener {
        void onConfirm(Message message);
    }

    static final long POLL_INTERVAL = 5000;

    private final SQLiteDatabase db;
    private boolean silent;

    public PaymentRecord(Context context, SQLiteDatabase db) {
        super(context);
        this.db = db;
    }

    /** Silent records log no statistics events. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** Background polling has no statistics session, so it is silent. */
    public void setBackgroundMode(boolean background) {
        silent = background;
    }

    /** One request; true when the status changed. */
    public boolean refreshStatus(Message message) {
        // HashMap order does not matter here, because QueryBuilder signs the parameters in name
        // order. Null values are sent and signed as empty strings.
        Map<String, String> params = new HashMap<String, String>();
        params.put("service_id", message.getServiceId());
        params.put("payment_code", message.getRequestId());
        params.put("user_id", message.getUserId());
        params.put("product", message.getProduct());
        params.put("price_amount", message.getPriceAmount());
        params.put("price_currency", message.getPriceCurrency());
        QueryBuilder query = new QueryBuilder(uriBuilder("https://status.example/"))
                .appendPath("api").appendPath("in-app-payments").appendPath("status.xml");
        for (Map.Entry<String, String> e : params.entrySet()) {
            query.addParameter(e.getKey(), e.getValue());
        }
        HttpResponse response = execute(new RequestParams(query.sign(message.getAppId()).build().toString()));
        String status = response.statusCode == 200 ? readStatus(response) : null;
        boolean changed;
        // The message lock covers both applying and saving, so concurrent refreshes cannot
        // interleave a status change with a save. The save is skipped when there is no open
        // database.
        synchronized (message) {
            changed = status != null && message.applyStatusString(status);
            if (changed && db != null && db.isOpen()) {
                message.save(db);
            }
        }
        if (!silent && status != null) {
            Map<String, String> event = new HashMap<String, String>();
            event.put("status", status);
            Statistics.logEvent("Payment status from server", event);
        }
        return changed;
    }

    /**
     * Asks up to attempts times, POLL_INTERVAL apart, until the status is final or changes, then
     * tells the listener; async runs it on a thread of its own and tells the listener on the main
     * thread.
     */
    public void verify(final Message message, final Listener listener, boolean silent, final int attempts, boolean async) {
        // Once silent, this record stays silent through verify. Only setSilent or
        // setBackgroundMode can clear it.
        this.silent = this.silent || silent;
        if (!async) {
            poll(message, attempts);
            if (listener != null) {
                listener.onConfirm(message);
            }
            return;
        }
        // The handler is bound to the main looper, so onConfirm runs on the main thread whichever
        // thread calls verify.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                poll(message, attempts);
                if (listener != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onConfirm(message);
                        }
                    });
                }
            }
        }.start();
    }

    private void poll(Message message, int attempts) {
        for (int i = 0; i < attempts; i++) {
            // Polling stops with no request once the billing status is 2 or 3. It also stops after
            // the first refresh that changes the status. With attempts of 0 or less, no request is
            // made but the listener is still told.
            if (message.getBillingStatus() == 2 || message.getBillingStatus() == 3 || refreshStatus(message)) {
                return;
            }
            // There is no sleep after the last attempt. For example, 3 attempts wait at most 2 ×
            // 5000 ms = 10 s.
            if (i < attempts - 1) {
                try {
                    Thread.sleep(POLL_INTERVAL);
                } catch (InterruptedException e) {
                    // An interrupt ends polling early, and verify still tells the listener.
                    return;
                }
            }
        }
    }

    /**
     * Returns the status of the first payment element. It returns null when there is none or when
     * the body cannot be read; the failure is logged, not thrown.
     */
    private static String readStatus(HttpResponse response) {
        try {
            XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
            p.setInput(response.stream, null);
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG && p.getName().equalsIgnoreCase("payment")) {
                    return p.getAttributeValue(null, "status");
                }
            }
        } catch (Exception e) {
            DebugLog.Logger.warn("Unreadable payment status", e);
        }
        return null;
    }
}
