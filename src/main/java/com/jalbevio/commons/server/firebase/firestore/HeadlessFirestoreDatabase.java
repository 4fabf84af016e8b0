/*
 * Reaches Firestore through three REST calls (get, commit, runQuery) on a Retrofit API built in
 * the constructor. Collection and document objects share this instance and use it to build
 * resource names (name, url), the Authorization header (auth) and conversions. value turns Java
 * objects into Firestore's typed JSON values, while data and _type turn them back into Java
 * objects. The project is read once at construction, from the app config or from a named
 * google-services file.
 */
package com.jalbevio.commons.server.firebase.firestore;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.server.Service;
import com.jalbevio.commons.util.ReflectiveFilesHandler;
import com.badlogic.gdx.utils.JsonReader;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Firestore on the desktop over its REST interface (v1), the way the desktop reaches the realtime
 * database. The base URL is the setting firebase.firestoreUrl (by default Google's host); requests
 * carry the signed-in user's token.
 */
class HeadlessFirestoreDatabase extends Service<HeadlessFirestoreDatabase.API> implements FirestoreDatabase {
    public static final String BASE_URL = "https://firestore.googleapis.com/v1/";
    /**
     * If this system property is set, it replaces BASE_URL.
     */
    public static final String BASE_URL_PROPERTY = "firebase.firestoreUrl";

    interface API {
        /**
         * The paths are marked as already encoded so that their slashes are kept; url supplies
         * names that are escaped segment by segment.
         */
        @GET("{name}") Call<JsonObject> get(@Path(value = "name", encoded = true) String name, @Header("Authorization") String auth);
        @POST("{database}/documents:commit") Call<JsonObject> commit(@Path(value = "database", encoded = true) String database, @Body JsonObject body, @Header("Authorization") String auth);
        @POST("{parent}:runQuery") Call<JsonArray> runQuery(@Path(value = "parent", encoded = true) String parent, @Body JsonObject body, @Header("Authorization") String auth);
    }

    /** Plain conversion of data objects, as on Android: null fields are left out. */
    final Gson dataGson = new Gson();
    /** projects/{projectId}/databases/(default) */
    final String database;

    HeadlessFirestoreDatabase(String name) {
        CommonsConfig.FirebaseConfig config = CommonsConfig.getInstance().getFirebaseConfig();
        String projectId;
        // A null name, or "default" in any case, takes the project from the app config and throws
        // if no projectId is set there.
        if (name == null || name.equalsIgnoreCase("default")) {
            if (config == null || config.projectId == null) {
                throw new RuntimeException("Need to setup firebase.projectId in app-config.json!");
            }
            projectId = config.projectId;
        } else {
            // A named database is the project of "<name>-google-services.json", as on Android.
            projectId = new JsonReader().parse(ReflectiveFilesHandler.getFiles().internal(name + "-google-services.json"))
                    .get("project_info").getString("project_id");
        }
        // Only the project changes; the database inside it is always "(default)".
        database = "projects/" + projectId + "/databases/(default)";
        getServiceBuilder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, BASE_URL))
                .addHeader("application-type", "REST")
                .useGsonConverter()
                .build(API.class);
    }

    @Override
    public FirestoreCollection collection(String path) {
        return new HeadlessFirestoreCollection(this, path);
    }

    @Override
    public FirestoreDocument document(String path) {
        return new HeadlessFirestoreDocument(this, path);
    }

    API api() {
        return api;
    }

    String name(String path) {
        // name("users/u1") gives "projects/p/databases/(default)/documents/users/u1" for project
        // p.
        return database + "/documents/" + path;
    }

    /** The resource name with each segment escaped for the URL. */
    String url(String path) {
        StringBuilder url = new StringBuilder();
        // URLEncoder does form encoding, so a space becomes "+"; that is turned into %20 for a
        // path. "(default)" becomes "%28default%29".
        for (String segment : name(path).split("/")) {
            try {
                url.append(url.length() > 0 ? "/" : "").append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always present in Java, so this branch is not reached.
                throw new IllegalStateException(e);
            }
        }
        return url.toString();
    }

    String auth() {
        String token = AuthenticationData.getInstance().getUserToken();
        // With no token the value is null, and Retrofit then leaves the header out.
        return token != null ? "Bearer " + token : null;
    }

    /** A Java value as a Firestore value. */
    JsonObject value(Object data) {
        return value(dataGson.toJsonTree(data));
    }

    private JsonObject value(JsonElement json) {
        JsonObject value = new JsonObject();
        // Gson gives JsonNull for a null value, and nulls inside arrays also end up here.
        if (json == null || json.isJsonNull()) {
            value.add("nullValue", JsonNull.INSTANCE);
        } else if (json.isJsonObject()) {
            JsonObject map = new JsonObject();
            JsonObject fields = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                fields.add(entry.getKey(), value(entry.getValue()));
            }
            map.add("fields", fields);
            value.add("mapValue", map);
        } else if (json.isJsonArray()) {
            JsonArray values = new JsonArray();
            for (JsonElement item : json.getAsJsonArray()) {
                values.add(value(item));
            }
            JsonObject array = new JsonObject();
            array.add("values", values);
            value.add("arrayValue", array);
        } else {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                value.add("booleanValue", primitive);
            } else if (primitive.isString()) {
                value.add("stringValue", primitive);
            } else if (primitive.getAsString().matches("-?\\d+")) {
                value.addProperty("integerValue", primitive.getAsString());
            } else {
                value.add("doubleValue", primitive);
            }
        }
        return value;
    }

    /** The fields of a Firestore document or map as Java values. */
    Map<String, Object> data(JsonElement fields) {
        Map<String, Object> data = new LinkedHashMap<>();
        if (fields != null && fields.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : fields.getAsJsonObject().entrySet()) {
                // Each field holds one typed value object, which is unwrapped by the private
                // overload.
                data.put(entry.getKey(), data(entry.getValue().getAsJsonObject()));
            }
        }
        return data;
    }

    private Object data(JsonObject value) {
        // Maps become LinkedHashMaps that keep the field order; an empty array has no "values" and
        // becomes an empty list.
        if (value.has("mapValue")) return data(value.getAsJsonObject("mapValue").get("fields"));
        if (value.has("arrayValue")) {
            List<Object> list = new ArrayList<>();
            JsonElement values = value.getAsJsonObject("arrayValue").get("values");
            if (values != null) {
                for (JsonElement item : values.getAsJsonArray()) {
                    list.add(data(item.getAsJsonObject()));
                }
            }
            return list;
        }
        // Integers come back as Long, timestamps as Date from their ISO-8601 text, and references
        // as their path string.
        if (value.has("integerValue")) return value.get("integerValue").getAsLong();
        if (value.has("doubleValue")) return value.get("doubleValue").getAsDouble();
        if (value.has("booleanValue")) return value.get("booleanValue").getAsBoolean();
        if (value.has("timestampValue")) return Date.from(Instant.parse(value.get("timestampValue").getAsString()));
        if (value.has("stringValue")) return value.get("stringValue").getAsString();
        if (value.has("referenceValue")) return value.get("referenceValue").getAsString();
        // nullValue, and any kind not listed above, gives null.
        return null;
    }

    <T> T _type(Object data, Class<T> type) {
        // The data goes through a Gson tree to become the requested class; null data gives null.
        return data == null ? null : dataGson.fromJson(dataGson.toJsonTree(data), type);
    }
}
