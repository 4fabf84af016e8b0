/*
 * Links a server config class to Firebase Remote Config on Android, using Gson JSON text for every
 * value. setDefaults builds the config class through its no-arg constructor, encodes each
 * non-static, non-transient field of the class and its direct superclass, registers those values
 * as Firebase defaults and records each field's type. fetch later activates the fetched values and
 * writes them back into the caller's config object using those recorded types, so setDefaults must
 * run first or no field is updated.
 */
package com.jalbevio.commons.server.firebase;

import com.jalbevio.commons.ServerConfig;
import com.jalbevio.commons.util.Debug;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.robovm.pods.Callback1;

class AndroidFirebaseRemoteConfigService implements FirebaseRemoteConfigService {
    private static final String TAG = AndroidFirebaseRemoteConfigService.class.getSimpleName();

    private Gson gson;
    /**
     * Maps each field name to its declared type; addDefaults fills it and updateConfigValues uses
     * it to decode fetched strings. Entries from earlier setDefaults calls are kept.
     */
    private Map<String, Class<?>> fieldTypes = new HashMap<>();

    AndroidFirebaseRemoteConfigService() {
        this.gson = new Gson();

        // Developer mode follows the app's debug flag.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(Debug.isDebugMode())
                .build();
        FirebaseRemoteConfig.getInstance().setConfigSettings(configSettings);
    }

    // ----------------
    // Overrides
    // ----------------

    @Override
    public <T extends ServerConfig> void setDefaults(Class<T> serverConfigClass) {
        try {
            // Create instance via reflection
            Constructor<T> constructor = serverConfigClass.getDeclaredConstructor();
            // This lets a private no-arg constructor be used; a class without one lands in the
            // NoSuchMethodException branch and no defaults are set.
            constructor.setAccessible(true);
            T serverConfig = constructor.newInstance();

            Field[] fields = serverConfigClass.getDeclaredFields();
            Field[] fieldsConfig = serverConfigClass.getSuperclass().getDeclaredFields();

            // Read default values from the defined fields
            Map<String, Object> defaults = new HashMap<>();
            addDefaults(defaults, fields, serverConfig);
            // Superclass fields are added after the subclass ones, so a name present in both keeps
            // the superclass value.
            addDefaults(defaults, fieldsConfig, serverConfig);

            // Set the default values on firebase
            FirebaseRemoteConfig.getInstance().setDefaults(defaults);
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            Debug.err(TAG, "Failed to set default config values!");
            e.printStackTrace();
        }
    }

    @Override
    public <T extends ServerConfig> void fetch(T defaultConfig, long cacheExpiration, Callback1<T> responseListener) {
        FirebaseRemoteConfig.getInstance()
                .fetch(cacheExpiration)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // Fetched values reach getValue only after activation, so this runs before
                        // they are copied into the config.
                        FirebaseRemoteConfig.getInstance().activateFetched();
                        updateConfigValues(defaultConfig);
                        // The listener receives the same object that was passed in, now updated in
                        // place.
                        responseListener.invoke(defaultConfig);
                    } else {
                        if (task.getException() != null) {
                            try {
                                System.err.println(task.getException().getMessage());
                                task.getException().printStackTrace();
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                        Debug.err(TAG, "Failed to fetch config: " + task.getException());
                        // On failure the listener gets null rather than the defaults, so listeners
                        // must handle null.
                        responseListener.invoke(null);
                    }
                });
    }

    @Override
    public <T> T getValue(String key, Class<T> type) {
        String val = null;
        FirebaseRemoteConfigValue value = FirebaseRemoteConfig.getInstance().getValue(key);
        if (value != null) {
            val = value.asString();
        }
        // The value is decoded as JSON into the requested type; for example, 42 with Integer.class
        // gives 42.
        return val != null ? gson.fromJson(val, type) : null;
    }

    private <T extends ServerConfig> void addDefaults(Map<String, Object> defaults, Field[] fields, T serverConfig) throws IllegalAccessException {
        for (Field field : fields) {
            field.setAccessible(true);
            // Static and transient fields are skipped, which is also what Gson leaves out.
            if (!Modifier.isTransient(field.getModifiers()) && !Modifier.isStatic(field.getModifiers())) {
                // Each default is stored as JSON text for the field's declared type; for example,
                // an int field holding 5 becomes 5, and a String holding abc becomes abc wrapped
                // in quotes.
                defaults.put(field.getName(), gson.toJson(field.get(serverConfig), field.getType()));
                fieldTypes.put(field.getName(), field.getType());
            }
        }
    }

    private <T extends ServerConfig> void updateConfigValues(T defaultConfig) {
        // Declares the subclass' fields
        Class<?> clazz = defaultConfig.getClass();
        // Declares the ServerConfig fields
        Class<?> clazzConfig = clazz.getSuperclass();

        FirebaseRemoteConfigValue value;
        String val;

        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        boolean debug = Debug.isDebugMode();

        // Only keys that setDefaults registered are read; any other remote keys are ignored.
        for (Map.Entry<String, Class<?>> entry : fieldTypes.entrySet()) {
            String key = entry.getKey();
            Class<?> fieldType = entry.getValue();

            value = config.getValue(key);
            val = null;
            if (value != null) {
                val = value.asString();
            }

            if (debug) {
                Debug.log(TAG, String.format("%s = %s", key, val));
            }

            if (val != null) {
                try {
                    // The field is looked up on the subclass first and, if it is missing there, on
                    // the direct superclass; deeper ancestors are not searched.
                    Field field = clazz.getDeclaredField(key);
                    field.setAccessible(true);
                    try {
                        // Decoding with the recorded type turns fetched text such as 7 back into
                        // the int 7.
                        field.set(defaultConfig, gson.fromJson(val, fieldType));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                } catch (NoSuchFieldException e) {
                    try {
                        Field field = clazzConfig.getDeclaredField(key);
                        field.setAccessible(true);
                        field.set(defaultConfig, gson.fromJson(val, fieldType));
                    } catch (IllegalAccessException | NoSuchFieldException e2) {
                        e2.printStackTrace();
                    }
                }
            } else {
                Debug.err(TAG, "Value not found for key: " + key);
            }
        }
    }
}
