/*
 * Each request builds its URL or form body from the params map, opens an HttpURLConnection and
 * reads the whole body into memory. onResponse therefore gets a ByteArrayInputStream that no
 * longer depends on the connection. Subclasses override onResponse and the package-private
 * onFinished to handle results; an IOException thrown from onResponse is logged and stored as the
 * response's error. The connection field lets cancel, called from another thread, disconnect the
 * request in flight, and the cancelled flag stops further retries.
 */
package app.network;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP for the SDK. execute sends a request on the calling thread, retrying after failures, and
 * hands the response to onResponse; enqueue does the same on a RequestThread and then calls
 * onFinished on the looper of the thread that enqueued it.
 *
 * The setting SERVER_PROPERTY (a system property), when set, points every request at that
 * server instead of the hosts the code names.
 */
public class HttpRequester {
    public static final String SERVER_PROPERTY = "payment.server.url";
    /**
     * Shared by every instance; while null, the connection keeps its default User-Agent header.
     */
    public static String userAgent;

    protected final Context context;
    private volatile HttpURLConnection connection;
    /**
     * Never reset: once cancel runs, each later execute on this instance makes one attempt and no
     * retries.
     */
    private volatile boolean cancelled;

    public HttpRequester(Context context) {
        this.context = context;
    }

    public static class HttpResponse {
        /** HTTP status, or -1 when no response arrived. */
        public int statusCode = -1;
        public InputStream stream;
        /**
         * Set when an attempt threw an IOException or when onResponse failed.
         */
        public IOException error;
    }

    public static class RequestParams {
        final String url;
        final Map params;
        final int retries;
        final int timeout;
        final int retryDelay;
        final String method;

        public RequestParams(String url) {
            // No params, no retries, 20 second timeouts, GET.
            this(url, null, 0, 20000, 0, "GET");
        }

        /** timeout in ms, retryDelay in seconds between attempts. */
        public RequestParams(String url, Map params, int retries, int timeout, int retryDelay) {
            this(url, params, retries, timeout, retryDelay, "GET");
        }

        public RequestParams(String url, Map params, int retries, int timeout, int retryDelay, String method) {
            this.url = url;
            this.params = params;
            this.retries = retries;
            this.timeout = timeout;
            this.retryDelay = retryDelay;
            // "post" becomes "POST"; null or empty becomes GET.
            this.method = TextUtils.isEmpty(method) ? "GET" : method.toUpperCase();
        }
    }

    public static Uri.Builder uriBuilder(String base) {
        String server = System.getProperty(SERVER_PROPERTY);
        return Uri.parse(TextUtils.isEmpty(server) ? base : server).buildUpon();
    }

    public HttpResponse execute(RequestParams request) {
        HttpResponse response = send(request);
        // retries counts extra attempts, so 2 allows up to 3 sends; only an IOException leads to a
        // retry, and a 500 response with a body is not retried.
        for (int i = 0; i < request.retries && response.error != null && !cancelled; i++) {
            try {
                // retryDelay is in seconds; 0 retries at once.
                Thread.sleep(request.retryDelay * 1000L);
            } catch (InterruptedException e) {
                // Being interrupted during the wait ends retrying with the last failed response.
                break;
            }
            response = send(request);
        }
        try {
            // Called for failed responses too, where stream is null and statusCode is -1.
            onResponse(response);
        } catch (IOException e) {
            DebugLog.Logger.warn("Response not handled: " + request.url, e);
            response.error = e;
        }
        return response;
    }

    public void enqueue(RequestParams request) {
        Looper looper = Looper.myLooper();
        // A Handler is made only when the calling thread has a looper; otherwise null is passed.
        new RequestThread(this, request, looper == null ? null : new Handler(looper)).start();
    }

    protected void onResponse(HttpResponse response) throws IOException {
    }

    void onFinished(HttpResponse response) {
    }

    public void cancel() {
        cancelled = true;
        // A local copy, because send may set the field to null at the same moment.
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    protected String createSignature(String productId, String deviceId, String serviceId, String userId) {
        // MD5 of the four values joined without separators, printed in hex.
        return HashUtil.hash(productId + deviceId + serviceId + userId).toString(16);
    }

    private HttpResponse send(RequestParams request) {
        HttpResponse response = new HttpResponse();
        try {
            String query = encode(request.params);
            boolean get = "GET".equals(request.method);
            String url = get && query.length() > 0
                    ? request.url + (request.url.contains("?") ? "&" : "?") + query : request.url;
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Kept so that cancel can disconnect this connection.
            connection = c;
            c.setConnectTimeout(request.timeout);
            c.setReadTimeout(request.timeout);
            c.setRequestMethod(request.method);
            if (userAgent != null) {
                c.setRequestProperty("User-Agent", userAgent);
            }
            // Any method other than GET sends the params as a form body, even when the body is
            // empty.
            if (!get) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = c.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            response.statusCode = c.getResponseCode();
            // For 4xx and 5xx the error body is read; a null stream leaves the body empty.
            InputStream in = response.statusCode < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            response.stream = new ByteArrayInputStream(body.toByteArray());
            c.disconnect();
        } catch (IOException e) {
            DebugLog.Logger.warn("Request failed: " + request.url + " " + e);
            response.statusCode = -1;
            response.error = e;
        } finally {
            // Cleared whether or not the attempt succeeded, so cancel never disconnects a finished
            // connection.
            connection = null;
        }
        return response;
    }

    private static String encode(Map params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Object key : params.keySet()) {
                Object value = params.get(key);
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value gives "key="; pairs follow the map's key order, and URLEncoder
                // writes spaces as "+".
                sb.append(URLEncoder.encode(String.valueOf(key), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
