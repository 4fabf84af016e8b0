package com.sdk.client;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.adsdk.core.ad.RedeemReward;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.d.c.listener.RedeemListener;
import com.d.c.listener.SessionListener;
import com.google.gson.Gson;
import com.sdk.client.payment.BalanceResponse;
import com.sdk.client.payment.InitRequest;
import com.sdk.client.payment.OffersResponse;
import com.sdk.client.payment.PayoutRequest;
import com.sdk.client.payment.Receipt;
import com.sdk.client.payment.ReceiptsResponse;
import com.sdk.client.payment.Session;
import com.sdk.client.payment.SessionRequest;
import com.sdk.client.payment.SessionResponse;
import com.sdk.client.payment.balance.Balance;
import com.sdk.device.DeviceIds;
import com.sdk.network.JsonRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The ad server client. It creates the tracking session, requests the offers of a placement, and
 * redeems the user's unpaid payouts: the balances are listed, collected with a payout request,
 * and those the service gives a receipt for go to the redeem listener.
 * <p/>
 * The service's address is the setting {@link #SERVER_SETTING} (a system property), for example
 * {@code http://localhost:8080/}; without it no session is created.
 */
public final class AdServerClient {
    public static final String SERVER_SETTING = "com.sdk.client.server";
    static final String PUBLISHER_SDK_VERSION = "5.5";

    private static final Gson gson = new Gson();
    private static RequestQueue queue;
    private static Session session;
    private static RedeemListener redeemListener;

    private AdServerClient() {
    }

    /**
     * Creates the tracking session for the app; a session created earlier is named as the
     * previous one. A session with unredeemed payouts redeems them at once.
     */
    public static void createSession(Context context, String appId, final SessionListener listener) {
        // Checked before the queue is made, so without a server nothing is sent and no queue is
        // created.
        if (server() == null) {
            listener.createSessionCompleted(false, false, "No ad server set in " + SERVER_SETTING);
            return;
        }
        // Made once and shared by all later requests; the application context keeps it from
        // holding the caller's activity.
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        InitRequest request = new InitRequest();
        request.setUdids(new DeviceIds(context));
        request.setDeviceGenerationInfo(Build.MODEL);
        request.setDeviceLanguageCode(Locale.getDefault().getLanguage());
        request.setOsVersion(Build.VERSION.RELEASE);
        request.setPublisherSdkVersion(PUBLISHER_SDK_VERSION);
        request.fillBuildType();
        request.setAppId(appId);
        request.setIsUsingSdk(true);
        // Null for the first session; later calls name the session they replace.
        request.setPreviousSessionId(session == null ? null : session.getSessionId());
        request.setAppLanguageCode(context.getResources().getConfiguration().locale.getLanguage());
        send("session", request, SessionResponse.class, response -> {
            // A response without a session id is a failure, and the stored session stays as it
            // was.
            if (response == null || response.getSessionId() == null) {
                listener.createSessionCompleted(false, false, null);
                return;
            }
            // Stored before the listener hears of it, so requests made from the callback already
            // use the new session.
            session = response.getSession();
            listener.createSessionCompleted(true, false, response.getSessionId());
            if (response.hasUnredeemedPayouts()) {
                // Does nothing while no redeem listener is set.
                redeem();
            }
        }, error -> listener.createSessionCompleted(false, false, String.valueOf(error)));
    }

    public static void setRedeemListener(RedeemListener listener) {
        redeemListener = listener;
    }

    /**
     * Requests the offers of a placement for the current session.
     */
    public static void requestOffers(String placement, Response.Listener<OffersResponse> listener, Response.ErrorListener errorListener) {
        // Offers need a session; the error listener is then called at once on the caller's thread.
        if (session == null) {
            errorListener.onErrorResponse(new com.android.volley.VolleyError("No session"));
            return;
        }
        // Example: placement "main menu" gives "offers?placement=main%20menu"; null asks without a
        // placement.
        String path = "offers" + (placement == null ? "" : "?placement=" + Uri.encode(placement));
        send(path, sessionRequest(), OffersResponse.class, listener, errorListener);
    }

    /**
     * Collects the unpaid payouts and hands the paid balances to the redeem listener. Without a
     * listener the payouts stay with the service until one is set.
     */
    public static void redeem() {
        if (session == null || redeemListener == null) {
            return;
        }
        // A null error listener makes send print failures to standard error.
        send("balance", sessionRequest(), BalanceResponse.class, balances -> {
            if (balances == null || balances.getBalances() == null || balances.getBalances().isEmpty()) {
                return;
            }
            List<String> ids = new ArrayList<>();
            for (Balance balance : balances.getBalances()) {
                ids.add(balance.getPayoutId());
            }
            PayoutRequest payout = new PayoutRequest();
            payout.setSession(session);
            payout.setPayoutIds(ids.toArray(new String[0]));
            // The full balance list goes along so only balances with a receipt reach the listener.
            send("payout", payout, ReceiptsResponse.class, receipts -> onReceipts(balances.getBalances(), receipts), null);
        }, null);
    }

    /** Only the balances that the service gave a receipt for are paid. */
    private static void onReceipts(List<Balance> balances, ReceiptsResponse receipts) {
        if (receipts == null || receipts.getReceipts() == null) {
            return;
        }
        // A set, so each balance is matched directly and a repeated receipt counts once.
        Set<String> paid = new HashSet<>();
        for (Receipt receipt : receipts.getReceipts()) {
            paid.add(receipt.getPayoutId());
        }
        List<Balance> redeemed = new ArrayList<>();
        for (Balance balance : balances) {
            if (paid.contains(balance.getPayoutId())) {
                redeemed.add(balance);
            }
        }
        // Checked again because the listener can change while the requests are in flight.
        if (!redeemed.isEmpty() && redeemListener != null) {
            redeemListener.onRedeem(new RedeemReward(redeemed.toArray(new Balance[0])));
        }
    }

    private static SessionRequest sessionRequest() {
        SessionRequest request = new SessionRequest();
        request.setSession(session);
        return request;
    }

    private static String server() {
        String server = System.getProperty(SERVER_SETTING);
        return server == null || server.endsWith("/") ? server : server + "/";
    }

    /**
     * Every call is a POST of the body as JSON to the server plus path; the queue must already
     * exist.
     */
    private static <T> void send(String path, Object body, Class<T> type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        JsonRequest<T> request = new JsonRequest<>(Request.Method.POST, server() + path, type, gson.toJson(body), listener,
                errorListener != null ? errorListener : error -> System.err.println("Ad server: " + error));
        // Not cached, so every call reaches the service.
        request.setShouldCache(false);
        queue.add(request);
    }
}
