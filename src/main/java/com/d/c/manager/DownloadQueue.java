package com.d.c.manager;

import com.d.c.model.DownloadStatus;
import com.sdk.client.payment.CacheFile;

import java.util.HashMap;
import java.util.Map;

/**
 * The cache files waiting for or being downloaded, by download id. A status update applies to
 * every queued file with the given checksum.
 */
public final class DownloadQueue {
    private static final DownloadQueue instance = new DownloadQueue();

    private final Map<Integer, CacheFile> items = new HashMap<>();
    private int nextId;

    private DownloadQueue() {
    }

    public static DownloadQueue getInstance() {
        return instance;
    }

    /**
     * Queues a file as pending and gives its download id.
     */
    public synchronized int add(CacheFile file) {
        file.setState(DownloadStatus.STATUS_PENDING);
        // Ids start at 1 and are not reused in the process, even after remove.
        items.put(++nextId, file);
        return nextId;
    }

    public synchronized CacheFile getItem(int id) {
        return items.get(id);
    }

    /**
     * Every queued file with this checksum gets the status. md5 must not be null; files without a
     * checksum never match.
     */
    public synchronized void updateStatus(String md5, DownloadStatus status) {
        for (CacheFile file : items.values()) {
            if (md5.equals(file.getMd5())) {
                file.setState(status);
            }
        }
    }

    public synchronized void remove(int id) {
        items.remove(id);
    }
}
