// Stand-in for the Fabric core's FilesSender (io.fabric.sdk.android.services.events, not served by any registry).
package io.fabric.sdk.android.services.events;

import java.io.File;
import java.util.List;

/**
 * Uploads events files; true when they were accepted and may be deleted.
 */
public interface FilesSender {
    boolean send(List<File> files);
}
