// Stand-in for the Fabric core's GZIPQueueFileEventStorage (io.fabric.sdk.android.services.events, not served by any registry).
package io.fabric.sdk.android.services.events;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Events are added to a working file, one per line. Rolling over gzips the working file into the
 * target folder, where the files wait to be sent, and starts the working file afresh.
 */
public class GZIPQueueFileEventStorage {
    private final File workingFile;
    private final File targetDirectory;

    public GZIPQueueFileEventStorage(Context context, File workingDirectory, String workingFileName, String targetDirectoryName) throws IOException {
        this.workingFile = new File(workingDirectory, workingFileName);
        this.targetDirectory = new File(workingDirectory, targetDirectoryName);
        if (!targetDirectory.isDirectory() && !targetDirectory.mkdirs()) {
            throw new IOException("Cannot create " + targetDirectory);
        }
    }

    public void add(byte[] data) throws IOException {
        try (OutputStream out = new FileOutputStream(workingFile, true)) {
            out.write(data);
            out.write('\n');
        }
    }

    public boolean isWorkingFileEmpty() {
        return workingFile.length() == 0;
    }

    public void rollOver(String targetName) throws IOException {
        try (InputStream in = new FileInputStream(workingFile);
             OutputStream out = new GZIPOutputStream(new FileOutputStream(new File(targetDirectory, targetName)))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        new FileOutputStream(workingFile).close();
    }

    public List<File> getAllFilesInTargetDirectory() {
        File[] files = targetDirectory.listFiles();
        return files == null ? Collections.<File>emptyList() : Arrays.asList(files);
    }

    public void deleteFilesInRollOverDirectory(List<File> files) {
        for (File file : files) {
            file.delete();
        }
    }
}
