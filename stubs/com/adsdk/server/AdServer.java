// Stand-in for the ad SDK's ad server (com.adsdk, not served by any registry); ad services are not rebuilt.
// Point the client at it with the setting com.sdk.client.server, e.g. http://localhost:<port>/.
package com.adsdk.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small ad server on this machine. It opens sessions, lists the offers added to it, and holds
 * payouts (offers the user completed) until the client collects them with a payout request.
 * POST session (an app id and device ids required), offers?placement=, balance and payout.
 */
public final class AdServer {
    private final HttpServer server;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final List<String> offerIds = new ArrayList<>();
    private final Map<String, Double> unpaid = new LinkedHashMap<>();

    public AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addOffer(String offerId) {
        offerIds.add(offerId);
    }

    /** The user completed an offer: a payout of amount waits for the client. */
    public synchronized void addPayout(String payoutId, double amount) {
        unpaid.put(payoutId, amount);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        String path = exchange.getRequestURI().getPath().substring(1);
        JsonObject reply = new JsonObject();
        if (path.equals("session")) {
            if (!body.has("AppId") || !body.has("UDIDs")) {
                send(exchange, 400, reply);
                return;
            }
            String id = UUID.randomUUID().toString();
            sessions.add(id);
            JsonObject session = new JsonObject();
            session.addProperty("SessionId", id);
            reply.add("Session", session);
            reply.addProperty("IsAfppOfferwallEnabled", false);
            reply.addProperty("HasUnredeemedPayouts", !unpaid.isEmpty());
            send(exchange, 200, reply);
            return;
        }
        JsonElement session = body.getAsJsonObject("Session");
        if (session == null || !sessions.contains(session.getAsJsonObject().get("SessionId").getAsString())) {
            send(exchange, 401, reply);
            return;
        }
        if (path.equals("offers")) {
            reply.add("OfferIds", new Gson().toJsonTree(offerIds));
            reply.addProperty("ViewTimeout", 30000);
            reply.addProperty("Content", String.join(",", offerIds));
        } else if (path.equals("balance")) {
            JsonArray balances = new JsonArray();
            for (Map.Entry<String, Double> payout : unpaid.entrySet()) {
                JsonObject balance = new JsonObject();
                balance.addProperty("PayoutId", payout.getKey());
                balance.addProperty("CurrencyId", "coins");
                balance.addProperty("Amount", payout.getValue());
                balances.add(balance);
            }
            reply.add("Balances", balances);
        } else if (path.equals("payout")) {
            JsonArray receipts = new JsonArray();
            for (JsonElement id : body.getAsJsonArray("PayoutIds")) {
                if (unpaid.remove(id.getAsString()) != null) {
                    JsonObject receipt = new JsonObject();
                    receipt.addProperty("PayoutId", id.getAsString());
                    receipt.addProperty("ReceiptId", UUID.randomUUID().toString());
                    receipts.add(receipt);
                }
            }
            reply.add("Receipts", receipts);
            reply.add("Messages", new JsonArray());
        } else {
            send(exchange, 404, reply);
            return;
        }
        send(exchange, 200, reply);
    }

    private static void send(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
