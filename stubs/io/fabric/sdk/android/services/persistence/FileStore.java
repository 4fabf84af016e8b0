// Stand-in for the Fabric core's FileStore (io.fabric.sdk.android.services.persistence, not served by any registry).
package io.fabric.sdk.android.services.persistence;

import java.io.File;

/**
 * The folder where a kit keeps its files.
 */
public interface FileStore {
    File getFilesDir();
}
