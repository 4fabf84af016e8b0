/*
 * Opens a Firestore instance and hands out collection and document wrappers bound to it. The
 * instance is either the app's default one or one for a named Firebase app built from a bundled
 * '<name>-google-services.json' file. The helpers _value, _map and _type convert between arbitrary
 * Java objects and the plain maps, lists and scalars the SDK accepts, by serializing with Gson and
 * parsing the result back.
 */
package com.jalbevio.commons.server.firebase.firestore;

import android.app.Activity;

import com.jalbevio.commons.util.ReflectiveFilesHandler;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.google.gson.Gson;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Map;

import org.robovm.pods.android.AndroidConfig;

class AndroidFirestoreDatabase implements FirestoreDatabase {

    final FirebaseFirestore db;
    final Gson gson = new Gson();

    AndroidFirestoreDatabase(String name) {
        // A null name, or 'default' in any letter case, selects the default instance; any other
        // name needs its json file among the internal files.
        if (name == null || name.equalsIgnoreCase("default"))
            db = FirebaseFirestore.getInstance();
        else {
            // parse manually the google-services json file
            String googleServicesFileName = String.format("%s-google-services.json", name);
            FileHandle googleServicesFile = ReflectiveFilesHandler.getFiles().internal(googleServicesFileName);
            JsonValue root = new JsonReader().parse(googleServicesFile);
            JsonValue projectInfo = root.get("project_info");
            String databaseURL = projectInfo.getString("firebase_url");
            String projectID = projectInfo.getString("project_id");
            String storageBucket = projectInfo.getString("storage_bucket");

            // Only the first client entry and its first api_key entry are used.
            JsonValue client = root.get("client").child;
            String appID = client.get("client_info").getString("mobilesdk_app_id");
            String apiKey = client.get("api_key").child.getString("current_key");
            FirebaseOptions options = new FirebaseOptions.Builder()
                    .setApiKey(apiKey)
                    .setApplicationId(appID)
                    .setDatabaseUrl(databaseURL)
                    .setProjectId(projectID)
                    .setStorageBucket(storageBucket)
                    .build();

            // The launch activity serves as the Android context for registering the app.
            Activity activity = AndroidConfig.getLaunchActivity();

            // register the named firebase app
            FirebaseApp.initializeApp(activity, options, name);

            // getInstance(name) finds only the app registered just above, so initializeApp must
            // run first.
            FirebaseApp app = FirebaseApp.getInstance(name);
            db = FirebaseFirestore.getInstance(app);
        }
    }

    @Override
    public FirestoreCollection collection(String path) {
        return new AndroidFirestoreCollection(this, db.collection(path));
    }

    @Override
    public FirestoreDocument document(String path) {
        return new AndroidFirestoreDocument(this, db.document(path));
    }

    @SuppressWarnings("unchecked")
    Object _value(Object data) {
        if (data != null) {
            // getClass never reports a primitive type, so boxed numbers and booleans are converted
            // as well: an Integer 3 is written as "3" and comes back as the Double 3.0, while a
            // String is returned unchanged.
            Class type = data.getClass();
            if (!type.isPrimitive() && type != String.class) {
                // convert through JSON
                String json = gson.toJson(data);
                data = gson.fromJson(json, Object.class);
            }
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> _map(Map<String, Object> map) {
        // A map holding model objects comes back as nested maps, because Gson parses every JSON
        // object as a string-keyed map.
        return map == null ? null : (Map<String, Object>) gson.fromJson(gson.toJson(map), Object.class);
    }

    <T> T _type(Object data, Class<T> tClass) {
        // Reverses _value: generic data is serialized again and parsed into tClass, and null stays
        // null.
        return data == null ? null : gson.fromJson(gson.toJson(data), tClass);
    }
}
