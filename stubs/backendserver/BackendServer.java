/*
 * In this stub every store lives in memory only until the process stops, and each request is
 * answered under one lock in arrival order, unlike the hosted services, which keep their data.
 */
package backendserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the game company's backend (not rebuilt), answering on this machine, in memory, the
 * requests the framework makes once its URL settings point here (see main):
 * <ul>
 * <li>/backendless/v1/: Backendless REST v1 (register, login, token check, account load and save,
 * counters, IAPService/verifyPurchase);</li>
 * <li>/rtdb/{project}/: the Firebase realtime database REST interface ({path}.json get, query,
 * put, patch, post, delete; {".sv":"timestamp"} becomes the server time);</li>
 * <li>/firestore/v1/: Firestore REST v1 documents (get, patch, delete and documents:commit with
 * update masks, preconditions and server timestamps);</li>
 * <li>/functions/{project}/: the cloud functions verifyTransaction and trackInstall.</li>
 * </ul>
 * A purchase is rejected (status 600 by the cloud function, code 300 by Backendless) unless the
 * caller's own markValid marks its transaction id valid.
 */
public class BackendServer {
    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Long> counters = new HashMap<>();
    private final Map<String, JsonObject> databases = new HashMap<>();
    private final Map<String, JsonObject> documents = new TreeMap<>();
    private final Set<String> validTransactions = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, String> attributions = Collections.synchronizedMap(new HashMap<>());
    private final List<JsonObject> installs = Collections.synchronizedList(new ArrayList<>());
    private long pushCount;
    /** Whether each request is printed (when run from main). */
    private boolean log;

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in (port from the first argument, else 8090) and prints the settings. */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        server.log = true;
        System.out.println("Backend stand-in running; start the game with: " + server.settings());
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** The -D settings that point the framework at this server. */
    public String settings() {
        return "-Dbackendless.url=" + url() + "backendless/v1/ -Dfirebase.databaseUrl=" + url() + "rtdb/%s/"
                + " -Dfirebase.functionsUrl=" + url() + "functions/%s/ -Dfirebase.firestoreUrl=" + url() + "firestore/v1/";
    }

    /** Sets those settings in this JVM (for tests that start the server in-process). */
    public void applySettings() {
        for (String setting : settings().split(" ")) {
            String[] pair = setting.substring(2).split("=", 2);
            System.setProperty(pair[0], pair[1]);
        }
    }

    /** The test's own call: verification accepts the purchase with this transaction id. */
    public void markValid(String transactionId) {
        validTransactions.add(transactionId);
    }

    /** Installs with this advertising id are attributed to the network. */
    public void attribute(String advertisingId, String network) {
        attributions.put(advertisingId, network);
    }

    public List<JsonObject> installs() {
        return installs;
    }

    /** Stores a Firestore document from plain values, e.g. a coupon. */
    public synchronized void putDocument(String project, String path, Map<String, Object> data) {
        JsonObject write = new JsonObject();
        write.add("update", document(documentName(project, path), encode(data).getAsJsonObject().getAsJsonObject("mapValue").get("fields")));
        commit(Collections.singletonList(write));
    }

    /** A Firestore document as plain values, or null. */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> getDocument(String project, String path) {
        JsonObject doc = documents.get(documentName(project, path));
        return doc == null ? null : (Map<String, Object>) decode(mapValue(doc.get("fields")));
    }

    /** Ids of the documents in a Firestore collection. */
    public synchronized List<String> documentIds(String project, String collection) {
        String prefix = documentName(project, collection) + "/";
        List<String> ids = new ArrayList<>();
        for (String name : documents.keySet()) {
            if (name.startsWith(prefix) && name.indexOf('/', prefix.length()) < 0) ids.add(name.substring(prefix.length()));
        }
        return ids;
    }

    /** A Backendless user's stored properties, or null. */
    public synchronized JsonObject user(String objectId) {
        return users.get(objectId);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String method = exchange.getRequestMethod();
        Object[] reply;
        synchronized (this) {
            try {
                reply = route(exchange, method, path, query, text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text));
            } catch (RuntimeException e) {
                reply = reply(400, error(400, "Bad request: " + e));
            }
        }
        if (log) System.out.println(method + " " + path + " " + text + " -> " + reply[0]);
        byte[] bytes = reply[1] == null ? new byte[0] : gson.toJson(reply[1]).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders((Integer) reply[0], bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Object[] route(HttpExchange exchange, String method, String path, Map<String, String> query, JsonElement body) {
        if (path.startsWith("/backendless/v1/")) {
            return backendless(method, path.substring(16), exchange.getRequestHeaders().getFirst("user-token"), query, body);
        } else if (path.startsWith("/rtdb/")) {
            String[] parts = path.substring(6).split("/", 2);
            return database(method, parts[0], parts.length > 1 ? parts[1] : ".json", query, body);
        } else if (path.startsWith("/firestore/v1/")) {
            return firestore(method, path.substring(14), query, body);
        } else if (path.startsWith("/functions/")) {
            return function(path.substring(path.lastIndexOf('/') + 1), body.getAsJsonObject());
        }
        return reply(404, error(404, "Not found: " + path));
    }

    private static Object[] reply(int status, Object body) {
        return new Object[]{status, body};
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        return error;
    }

    // Backendless REST v1

    private Object[] backendless(String method, String path, String userToken, Map<String, String> query, JsonElement body) {
        String[] p = path.split("/");
        if (path.equals("services/UserService/1.0.0/registerNewUser")) {
            JsonObject user = body.getAsJsonObject();
            for (JsonObject other : users.values()) {
                if (Objects.equals(other.get("username"), user.get("username"))) return reply(400, error(3033, "User already exists."));
            }
            String objectId = UUID.randomUUID().toString().toUpperCase();
            user.addProperty("objectId", objectId);
            users.put(objectId, user);
            return reply(200, user);
        } else if (path.equals("users/login")) {
            JsonObject login = body.getAsJsonObject();
            for (JsonObject user : users.values()) {
                if (Objects.equals(user.get("username"), login.get("login")) && Objects.equals(user.get("password"), login.get("password"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, user.get("objectId").getAsString());
                    JsonObject reply = user.deepCopy();
                    reply.remove("password");
                    reply.addProperty("user-token", token);
                    return reply(200, reply);
                }
            }
            return reply(401, error(3003, "Invalid login or password."));
        } else if (p[0].equals("users") && p[1].equals("isvalidusertoken")) {
            return reply(200, tokens.containsKey(p[2]));
        } else if (p[0].equals("users") && p.length == 2) {
            JsonObject user = users.get(p[1]);
            if (user == null) return reply(404, error(3020, "Unable to find user with id " + p[1]));
            if (method.equals("PUT")) {
                if (!p[1].equals(tokens.get(userToken))) return reply(401, error(3048, "User token is not valid for this user."));
                for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
                    if (!e.getKey().equals("objectId")) user.add(e.getKey(), e.getValue());
                }
            }
            JsonObject reply = user.deepCopy();
            reply.remove("password");
            return reply(200, reply);
        } else if (p[0].equals("counters")) {
            // Only reset, incrementby/get and get/compareandset change a counter here; the other
            // Backendless counter operations, such as increment/get, decrement/get or
            // get/incrementby, fall through and return the value unchanged.
            long value = counters.getOrDefault(p[1], 0L);
            if (path.endsWith("/reset")) {
                value = 0;
            } else if (path.endsWith("/incrementby/get")) {
                value += Long.parseLong(query.get("value"));
            } else if (path.endsWith("/get/compareandset")) {
                boolean matches = value == Long.parseLong(query.get("expected"));
                if (matches) counters.put(p[1], Long.parseLong(query.get("updatedvalue")));
                return reply(200, matches);
            }
            counters.put(p[1], value);
            return reply(200, value);
        } else if (path.equals("services/IAPService/1.0.0/verifyPurchase")) {
            JsonObject purchase = body.getAsJsonObject();
            if (!validTransactions.contains(string(purchase, "transactionId"))) return reply(400, error(300, "Purchase is not valid."));
            JsonObject reply = new JsonObject();
            for (String key : new String[]{"bundleId", "productId", "transactionId", "purchaseDate"}) reply.add(key, purchase.get(key));
            return reply(200, reply);
        }
        return reply(404, error(404, "Unknown Backendless request " + method + " " + path));
    }

    // Firebase realtime database REST

    private Object[] database(String method, String project, String path, Map<String, String> query, JsonElement body) {
        JsonObject root = databases.computeIfAbsent(project, k -> new JsonObject());
        List<String> keys = new ArrayList<>();
        for (String key : path.substring(0, path.length() - 5).split("/")) {
            if (!key.isEmpty()) keys.add(key);
        }
        // Only print=silent is read; auth and access_token are ignored, so no security rules apply
        // as they would in Firebase.
        boolean silent = "silent".equals(query.get("print"));
        switch (method) {
            case "GET":
                JsonElement value = child(root, keys);
                // Filters sent without orderBy are ignored here, while Firebase rejects them, and
                // a query on a value that is not an object returns it unfiltered.
                return reply(200, query.containsKey("orderBy") && value.isJsonObject() ? filter(value.getAsJsonObject(), query) : value);
            case "PUT":
                put(root, keys, timestamps(body));
                return reply(silent ? 204 : 200, silent ? null : body);
            case "PATCH":
                for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
                    List<String> childKeys = new ArrayList<>(keys);
                    Collections.addAll(childKeys, e.getKey().split("/"));
                    put(root, childKeys, timestamps(e.getValue()));
                }
                return reply(silent ? 204 : 200, silent ? null : body);
            case "POST":
                // Push names are a dash, 13 digits of milliseconds and a six-digit counter rather
                // than Firebase's 20-character push ids, though both sort in creation order.
                String name = String.format("-%013d%06d", System.currentTimeMillis(), ++pushCount);
                keys.add(name);
                put(root, keys, timestamps(body));
                JsonObject reply = new JsonObject();
                reply.addProperty("name", name);
                return reply(200, reply);
            case "DELETE":
                put(root, keys, JsonNull.INSTANCE);
                return reply(200, null);
        }
        return reply(405, error(405, method));
    }

    private static JsonElement child(JsonElement node, List<String> keys) {
        for (String key : keys) {
            node = node.isJsonObject() && node.getAsJsonObject().has(key) ? node.getAsJsonObject().get(key) : JsonNull.INSTANCE;
        }
        return node;
    }

    private static void put(JsonObject root, List<String> keys, JsonElement value) {
        if (keys.isEmpty()) {
            for (String key : new ArrayList<>(root.keySet())) root.remove(key);
            if (value.isJsonObject()) for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) root.add(e.getKey(), e.getValue());
            return;
        }
        JsonObject node = root;
        for (String key : keys.subList(0, keys.size() - 1)) {
            if (!node.has(key) || !node.get(key).isJsonObject()) node.add(key, new JsonObject());
            node = node.getAsJsonObject(key);
        }
        String last = keys.get(keys.size() - 1);
        if (value.isJsonNull()) node.remove(last);
        else node.add(last, value);
    }

    private static JsonElement timestamps(JsonElement value) {
        if (value.isJsonObject()) {
            JsonObject object = value.getAsJsonObject();
            // Only the timestamp sentinel is resolved; Firebase's {".sv": {"increment": n}}
            // reaches getAsString on an object, which throws and ends as a 400 here.
            if (object.size() == 1 && object.has(".sv") && object.get(".sv").getAsString().equals("timestamp")) {
                return new JsonPrimitive(System.currentTimeMillis());
            }
            for (Map.Entry<String, JsonElement> e : object.entrySet()) e.setValue(timestamps(e.getValue()));
        }
        return value;
    }

    /** orderBy ("$key", "$value" or a child), startAt, endAt, equalTo, limitToFirst, limitToLast. */
    private static JsonObject filter(JsonObject node, Map<String, String> query) {
        String orderBy = JsonParser.parseString(query.get("orderBy")).getAsString();
        List<Map.Entry<String, JsonElement>> entries = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : node.entrySet()) {
            JsonElement key = sortKey(e, orderBy);
            if ((!query.containsKey("startAt") || compare(key, JsonParser.parseString(query.get("startAt"))) >= 0)
                    && (!query.containsKey("endAt") || compare(key, JsonParser.parseString(query.get("endAt"))) <= 0)
                    && (!query.containsKey("equalTo") || compare(key, JsonParser.parseString(query.get("equalTo"))) == 0)) {
                entries.add(e);
            }
        }
        entries.sort((a, b) -> {
            int c = compare(sortKey(a, orderBy), sortKey(b, orderBy));
            return c != 0 ? c : a.getKey().compareTo(b.getKey());
        });
        if (query.containsKey("limitToFirst")) entries = entries.subList(0, Math.min(entries.size(), Integer.parseInt(query.get("limitToFirst"))));
        if (query.containsKey("limitToLast")) entries = entries.subList(Math.max(0, entries.size() - Integer.parseInt(query.get("limitToLast"))), entries.size());
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> e : entries) result.add(e.getKey(), e.getValue());
        return result;
    }

    private static JsonElement sortKey(Map.Entry<String, JsonElement> entry, String orderBy) {
        if (orderBy.equals("$key")) return new JsonPrimitive(entry.getKey());
        if (orderBy.equals("$value")) return entry.getValue();
        return child(entry.getValue(), List.of(orderBy.split("/")));
    }

    /** The database's order: null, false, true, numbers, strings, objects. */
    private static int compare(JsonElement a, JsonElement b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0 || a.isJsonNull() || a.isJsonObject() || a.isJsonArray()) return rank;
        JsonPrimitive x = a.getAsJsonPrimitive(), y = b.getAsJsonPrimitive();
        if (x.isNumber()) return Double.compare(x.getAsDouble(), y.getAsDouble());
        if (x.isBoolean()) return Boolean.compare(x.getAsBoolean(), y.getAsBoolean());
        return x.getAsString().compareTo(y.getAsString());
    }

    private static int rank(JsonElement e) {
        if (e.isJsonNull()) return 0;
        if (!e.isJsonPrimitive()) return 5;
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? (p.getAsBoolean() ? 2 : 1) : p.isNumber() ? 3 : 4;
    }

    // Firestore REST v1

    private Object[] firestore(String method, String path, Map<String, String> query, JsonElement body) {
        if (method.equals("POST") && path.endsWith("/documents:commit")) {
            List<JsonObject> writes = new ArrayList<>();
            for (JsonElement write : body.getAsJsonObject().getAsJsonArray("writes")) writes.add(write.getAsJsonObject());
            return commit(writes);
        }
        // A GET on a collection path finds no document and gives 404, where Firestore lists that
        // collection's documents.
        JsonObject doc = documents.get(path);
        if (method.equals("GET")) {
            return doc != null ? reply(200, doc) : reply(404, firestoreError(404, "NOT_FOUND", "Document \"" + path + "\" not found."));
        } else if (method.equals("DELETE")) {
            documents.remove(path);
            return reply(200, new JsonObject());
        } else if (method.equals("PATCH")) {
            JsonObject write = new JsonObject();
            write.add("update", document(path, body.getAsJsonObject().get("fields")));
            // A currentDocument.exists query parameter is not read, so this PATCH always creates
            // or replaces, unlike Firestore, which honours that precondition.
            if (query.containsKey("updateMask.fieldPaths")) write.add("updateMask", gson.toJsonTree(Map.of("fieldPaths", query.get("updateMask.fieldPaths").split(","))));
            Object[] reply = commit(Collections.singletonList(write));
            return (Integer) reply[0] == 200 ? reply(200, documents.get(path)) : reply;
        }
        // A POST that creates a document, runQuery and the other Firestore methods end here with
        // 405.
        return reply(405, firestoreError(405, "UNIMPLEMENTED", method + " " + path));
    }

    /** Applies the writes all together, or none of them when a precondition fails. */
    private Object[] commit(List<JsonObject> writes) {
        for (JsonObject write : writes) {
            String name = write.has("delete") ? write.get("delete").getAsString() : write.getAsJsonObject("update").get("name").getAsString();
            if (write.has("currentDocument")) {
                // Only the exists precondition is read; an updateTime precondition, which
                // Firestore supports, has no exists member and fails with a 400 here.
                boolean exists = write.getAsJsonObject("currentDocument").get("exists").getAsBoolean();
                if (exists && !documents.containsKey(name)) return reply(404, firestoreError(404, "NOT_FOUND", "No document to update: " + name));
                if (!exists && documents.containsKey(name)) return reply(409, firestoreError(409, "ALREADY_EXISTS", "Document already exists: " + name));
            }
        }
        String now = Instant.now().toString();
        JsonArray results = new JsonArray();
        for (JsonObject write : writes) {
            if (write.has("delete")) {
                documents.remove(write.get("delete").getAsString());
            } else {
                JsonObject update = write.getAsJsonObject("update");
                String name = update.get("name").getAsString();
                JsonObject old = documents.get(name);
                JsonObject given = mapValue(update.get("fields"));
                JsonObject fields;
                if (write.has("updateMask")) {
                    fields = old != null ? old.getAsJsonObject("fields").deepCopy() : new JsonObject();
                    for (JsonElement field : write.getAsJsonObject("updateMask").getAsJsonArray("fieldPaths")) {
                        // A field path counts as one top-level field once backticks are stripped,
                        // so a.b names a field literally called a.b, while Firestore updates field
                        // b inside map a.
                        String key = field.getAsString().replace("`", "");
                        if (given.has(key)) fields.add(key, given.get(key));
                        else fields.remove(key);
                    }
                } else {
                    fields = given.deepCopy();
                }
                if (write.has("updateTransforms")) {
                    // Every transform stores the commit time, whatever it asks for; Firestore's
                    // increment, maximum, minimum and array transforms are not applied as such.
                    for (JsonElement transform : write.getAsJsonArray("updateTransforms")) {
                        JsonObject timestamp = new JsonObject();
                        timestamp.addProperty("timestampValue", now);
                        fields.add(transform.getAsJsonObject().get("fieldPath").getAsString().replace("`", ""), timestamp);
                    }
                }
                JsonObject doc = document(name, fields);
                doc.addProperty("createTime", old != null ? old.get("createTime").getAsString() : now);
                doc.addProperty("updateTime", now);
                documents.put(name, doc);
            }
            JsonObject result = new JsonObject();
            result.addProperty("updateTime", now);
            results.add(result);
        }
        JsonObject reply = new JsonObject();
        reply.add("writeResults", results);
        reply.addProperty("commitTime", now);
        return reply(200, reply);
    }

    private static String documentName(String project, String path) {
        return "projects/" + project + "/databases/(default)/documents/" + path;
    }

    private static JsonObject document(String name, JsonElement fields) {
        JsonObject doc = new JsonObject();
        doc.addProperty("name", name);
        doc.add("fields", mapValue(fields));
        return doc;
    }

    private static JsonObject mapValue(JsonElement fields) {
        return fields == null || fields.isJsonNull() ? new JsonObject() : fields.getAsJsonObject();
    }

    private static JsonObject firestoreError(int code, String status, String message) {
        JsonObject error = error(code, message);
        error.addProperty("status", status);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        return reply;
    }

    /** A plain value as a Firestore value. */
    private JsonElement encode(Object value) {
        JsonObject typed = new JsonObject();
        if (value instanceof Map) {
            JsonObject fields = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) fields.add(String.valueOf(e.getKey()), encode(e.getValue()));
            JsonObject map = new JsonObject();
            map.add("fields", fields);
            typed.add("mapValue", map);
        } else if (value instanceof List) {
            JsonArray values = new JsonArray();
            for (Object item : (List<?>) value) values.add(encode(item));
            JsonObject array = new JsonObject();
            array.add("values", values);
            typed.add("arrayValue", array);
        } else if (value instanceof Integer || value instanceof Long) {
            typed.addProperty("integerValue", String.valueOf(value));
        } else if (value instanceof Number) {
            typed.addProperty("doubleValue", (Number) value);
        } else if (value instanceof Boolean) {
            typed.addProperty("booleanValue", (Boolean) value);
        } else {
            typed.add(value == null ? "nullValue" : "stringValue", value == null ? JsonNull.INSTANCE : new JsonPrimitive(value.toString()));
        }
        return typed;
    }

    /** A Firestore value (or a map of fields) as a plain value. */
    private static Object decode(JsonObject typed) {
        if (typed.has("mapValue")) return decode(mapValue(typed.getAsJsonObject("mapValue").get("fields")));
        if (typed.has("arrayValue")) {
            List<Object> list = new ArrayList<>();
            JsonElement values = typed.getAsJsonObject("arrayValue").get("values");
            if (values != null) for (JsonElement item : values.getAsJsonArray()) list.add(decode(item.getAsJsonObject()));
            return list;
        }
        if (typed.has("integerValue")) return typed.get("integerValue").getAsLong();
        if (typed.has("doubleValue")) return typed.get("doubleValue").getAsDouble();
        if (typed.has("booleanValue")) return typed.get("booleanValue").getAsBoolean();
        if (typed.has("nullValue")) return null;
        if (typed.has("stringValue")) return typed.get("stringValue").getAsString();
        if (typed.has("timestampValue")) return typed.get("timestampValue").getAsString();
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : typed.entrySet()) map.put(e.getKey(), decode(e.getValue().getAsJsonObject()));
        return map;
    }

    // Cloud functions

    private Object[] function(String name, JsonObject body) {
        if (name.equals("verifyTransaction")) {
            if (!validTransactions.contains(string(body, "tid"))) return reply(600, error(600, "Transaction not valid: " + string(body, "tid")));
            JsonObject reply = new JsonObject();
            reply.add("bundleId", body.get("bid"));
            reply.add("transactionId", body.get("tid"));
            return reply(200, reply);
        } else if (name.equals("trackInstall")) {
            installs.add(body);
            String adId = string(body, "androidAdId") != null ? string(body, "androidAdId") : string(body, "iosAdId");
            JsonObject reply = new JsonObject();
            reply.addProperty("attributedNetwork", adId == null ? null : attributions.get(adId));
            return reply(200, reply);
        }
        return reply(404, error(404, "No function " + name));
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new TreeMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                q.merge(key, value, (a, b) -> a + "," + b);
            }
        }
        return q;
    }
}
