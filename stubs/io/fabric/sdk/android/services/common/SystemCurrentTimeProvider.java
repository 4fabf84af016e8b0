// Stand-in for the Fabric core's SystemCurrentTimeProvider (io.fabric.sdk.android.services.common, not served by any registry).
package io.fabric.sdk.android.services.common;

public class SystemCurrentTimeProvider {
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
