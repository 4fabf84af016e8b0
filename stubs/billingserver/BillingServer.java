package billingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the carrier-billing SDK's billing server (not rebuilt). It answers on this machine
 * the requests the SDK makes once the setting app.network.HttpRequester.SERVER_PROPERTY points at
 * url(): the service definition (service.xml), a payment's status (status.xml), the payment
 * history (history.xml), the purchases of a product (list-by-product) and statistics uploads
 * (android.json), plus the charge request (charge.xml) a card flow's http_request action may
 * name. Signed requests must carry the right signature. Every payment it hears of stays unpaid
 * (NOTCONFIRMED) unless the caller's own markBilled marks it paid.
 */
public class BillingServer {
    private final HttpServer server;
    private final Map<String, String> secrets = new LinkedHashMap<String, String>();
    private final Map<String, String> services = new LinkedHashMap<String, String>();
    private final Map<String, Map<String, String>> payments = new LinkedHashMap<String, Map<String, String>>();
    private final List<String> billed = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> statistics = Collections.synchronizedList(new ArrayList<String>());

    public BillingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** The service definition answered for serviceId, for requests signed with secret. */
    public synchronized void addService(String serviceId, String secret, String serviceXml) {
        secrets.put(serviceId, secret);
        services.put(serviceId, serviceXml);
    }

    /** The test's own call: the payment with this code is paid. */
    public void markBilled(String paymentCode) {
        billed.add(paymentCode);
    }

    /** Bodies of the statistics uploads received, unzipped. */
    public List<String> statistics() {
        return statistics;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String body;
        synchronized (this) {
            if (path.endsWith("/android.json")) {
                statistics.add(unzip(exchange.getRequestBody()));
                body = "";
            } else if (path.contains("/list-by-product/")) {
                String[] parts = path.substring(path.indexOf("/list-by-product/") + 17).split("/");
                body = paymentList(parts[2], null, parts[0]);
            } else if (!signed(q)) {
                status = 403;
                body = "bad signature";
            } else if (path.endsWith("/service.xml")) {
                body = services.get(q.get("service_id"));
            } else if (path.endsWith("/status.xml") || path.endsWith("/charge.xml")) {
                if (q.get("payment_code") == null) {
                    q.put("payment_code", "c" + (payments.size() + 1));
                }
                Map<String, String> payment = payments.get(q.get("payment_code"));
                if (payment == null) {
                    payment = new TreeMap<String, String>(q);
                    payment.put("created_at", String.valueOf(System.currentTimeMillis()));
                    payments.put(q.get("payment_code"), payment);
                }
                body = path.endsWith("/status.xml") ? "<payments>" + paymentXml(payment) + "</payments>"
                        : "<response><status code=\"0\"/><payment request_id=\"" + q.get("payment_code")
                        + "\"/><action type=\"payment\" name=\"result\" status=\"" + status(payment) + "\"/></response>";
            } else if (path.endsWith("/history.xml")) {
                body = paymentList(q.get("service_id"), q.get("user_id"), null);
            } else {
                status = 404;
                body = "";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String paymentList(String serviceId, String userId, String product) {
        StringBuilder sb = new StringBuilder("<payments>");
        for (Map<String, String> p : payments.values()) {
            if (billed.contains(p.get("payment_code")) && serviceId.equals(p.get("service_id"))
                    && (userId == null || userId.equals(p.get("user_id")))
                    && (product == null || product.equals(p.get("product")))) {
                sb.append(paymentXml(p));
            }
        }
        return sb.append("</payments>").toString();
    }

    private String status(Map<String, String> payment) {
        return billed.contains(payment.get("payment_code")) ? "CONFIRMED" : "NOTCONFIRMED";
    }

    private String paymentXml(Map<String, String> p) {
        return "<payment service_id=\"" + p.get("service_id") + "\" request_id=\"" + p.get("payment_code")
                + "\" user_id=\"" + p.get("user_id") + "\" product=\"" + nz(p.get("product"))
                + "\" product_type=\"" + (p.get("product") == null ? 0 : 1) + "\" status=\"" + status(p)
                + "\" created_at=\"" + p.get("created_at") + "\" price_amount=\"" + p.get("price_amount")
                + "\" price_currency=\"" + p.get("price_currency") + "\"/>";
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /** sig is the MD5 (hex) of name=value pairs in name order followed by the service's secret. */
    private boolean signed(Map<String, String> q) throws IOException {
        String secret = secrets.get(q.get("service_id"));
        if (secret == null || q.get("sig") == null) {
            return false;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(q).entrySet()) {
            if (!e.getKey().equals("sig")) {
                text.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.append(secret).toString().getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, md5).toString(16).equals(q.get("sig"));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new TreeMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static String unzip(InputStream in) throws IOException {
        GZIPInputStream gz = new GZIPInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = gz.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
