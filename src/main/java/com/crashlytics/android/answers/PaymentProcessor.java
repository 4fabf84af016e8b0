package com.crashlytics.android.answers;

import android.content.Context;

import io.fabric.sdk.android.services.common.SystemCurrentTimeProvider;
import io.fabric.sdk.android.services.events.GZIPQueueFileEventStorage;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * The analytics events files: events are written to the working file, which is rolled over into
 * files that wait to be sent and are deleted once they are.
 */
class PaymentProcessor {
    private final SessionEventTransform transform;
    private final SystemCurrentTimeProvider currentTimeProvider;
    private final GZIPQueueFileEventStorage storage;

    PaymentProcessor(Context context, SessionEventTransform transform, SystemCurrentTimeProvider currentTimeProvider, GZIPQueueFileEventStorage storage) {
        this.transform = transform;
        this.currentTimeProvider = currentTimeProvider;
        this.storage = storage;
    }

    void writeEvent(SessionEvent.Entry entry) throws IOException {
        // The time is taken when the event is written, not when it was logged.
        storage.add(transform.toBytes(entry, currentTimeProvider.getCurrentTimeMillis()));
    }

    /**
     * False when there was nothing to roll over.
     */
    boolean rollFileOver() throws IOException {
        // An empty working file is not rolled, so no empty file waits to be sent.
        if (storage.isWorkingFileEmpty()) {
            return false;
        }
        // A random name per roll keeps the files waiting apart.
        storage.rollOver("sa_" + UUID.randomUUID() + ".tap");
        return true;
    }

    List<File> getBatchOfFilesToSend() {
        // Every file waiting is in the batch; there is no size limit.
        return storage.getAllFilesInTargetDirectory();
    }

    void deleteFiles(List<File> files) {
        storage.deleteFilesInRollOverDirectory(files);
    }
}
