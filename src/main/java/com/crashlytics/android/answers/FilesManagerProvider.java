/*
 * Builds a new PaymentProcessor on each call from a SessionEventTransform, the system clock and a
 * GZIP queue-file event storage in the file store's files directory. The call must be made off the
 * main thread. Building the storage can throw IOException, which the caller receives.
 */
package com.crashlytics.android.answers;

import android.content.Context;
import android.os.Looper;

import io.fabric.sdk.android.services.common.SystemCurrentTimeProvider;
import io.fabric.sdk.android.services.events.GZIPQueueFileEventStorage;
import io.fabric.sdk.android.services.persistence.FileStore;

import java.io.File;
import java.io.IOException;

class FilesManagerProvider {
    final Context context;
    final FileStore fileStore;

    public FilesManagerProvider(Context context, FileStore fileStore) {
        this.context = context;
        this.fileStore = fileStore;
    }

    public PaymentProcessor createFilesManager() throws IOException {
        // Compares the current thread's looper with the main looper; a background thread with no
        // looper gets null here and passes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("AnswersFilesManagerProvider cannot be called on the main thread");
        }
        SessionEventTransform transformer = new SessionEventTransform();
        SystemCurrentTimeProvider currentTimeProvider = new SystemCurrentTimeProvider();
        // The storage is rooted in this directory, so every call works on the same named files.
        File filesDir = this.fileStore.getFilesDir();
        GZIPQueueFileEventStorage filesSender = new GZIPQueueFileEventStorage(this.context, filesDir, "session_analytics.tap", "session_analytics_to_send");
        return new PaymentProcessor(this.context, transformer, currentTimeProvider, filesSender);
    }
}
