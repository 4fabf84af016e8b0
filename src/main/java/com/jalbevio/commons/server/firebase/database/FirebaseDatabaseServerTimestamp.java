package com.jalbevio.commons.server.firebase.database;

import java.util.HashMap;

/**
 * The placeholder that the Realtime Database replaces with its own time on write. It is the map
 * {".sv": "timestamp"}, so Gson writes it as that JSON and the SDK takes it as its server value.
 */
public final class FirebaseDatabaseServerTimestamp extends HashMap<String, String> {

    /**
     * One shared instance; being a mutable map, it must not be changed by callers.
     */
    private static final FirebaseDatabaseServerTimestamp instance = new FirebaseDatabaseServerTimestamp();

    private FirebaseDatabaseServerTimestamp() {
        // This exact key and value mark a server time; any other content is written as a plain
        // map.
        put(".sv", "timestamp");
    }

    public static FirebaseDatabaseServerTimestamp getInstance() {
        return instance;
    }
}
