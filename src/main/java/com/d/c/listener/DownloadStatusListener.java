/*
 * Turns download callbacks, which arrive with an int id, into status changes in the shared
 * DownloadQueue singleton. Each status is recorded under the queued item's md5.
 */
package com.d.c.listener;

import com.sdk.client.payment.CacheFile;
import com.d.c.manager.DownloadQueue;
import com.d.c.model.DownloadStatus;
import com.adsdk.download.DownloadCallback;

public class DownloadStatusListener implements DownloadCallback {

    @Override
    public void onDownloadStarted(int id) {
        final CacheFile item = DownloadQueue.getInstance().getItem(id);
        if (item != null) {
            DownloadQueue.getInstance().updateStatus(item.getMd5(), DownloadStatus.STATUS_DOWNLOADING);
        }
    }

    @Override
    public void onDownloadCompleted(int id) {
        final CacheFile item = DownloadQueue.getInstance().getItem(id);
        if (item != null) {
            DownloadQueue.getInstance().updateStatus(item.getMd5(), DownloadStatus.STATUS_READY);
            // Once the status is recorded, completed and failed items are removed from the queue.
            // A started item stays, so later callbacks can still find it by id. Ids with no queued
            // item are ignored.
            DownloadQueue.getInstance().remove(id);
        }
    }

    @Override
    public void onDownloadFailed(int id) {
        final CacheFile item = DownloadQueue.getInstance().getItem(id);
        if (item != null) {
            DownloadQueue.getInstance().updateStatus(item.getMd5(), DownloadStatus.STATUS_FAILED);
            DownloadQueue.getInstance().remove(id);
        }
    }
}
