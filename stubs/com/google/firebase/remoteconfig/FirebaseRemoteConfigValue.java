// Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue (not served by Maven Central).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value;
    }
}
