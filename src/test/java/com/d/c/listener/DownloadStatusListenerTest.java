/*
 * Checks that the listener sets the state of a queued CacheFile from the id the queue gave it, and
 * that both completion and failure remove the entry from the queue. The queue is the shared
 * singleton, so its entries outlive a single test.
 */
package com.d.c.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.d.c.manager.DownloadQueue;
import com.d.c.model.DownloadStatus;
import com.sdk.client.payment.CacheFile;

import org.junit.Test;

public class DownloadStatusListenerTest {

	private static CacheFile file(String md5) {
		CacheFile file = new CacheFile();
		file.setMd5(md5);
		return file;
	}

	@Test
	public void aQueuedFileIsDownloadingThenReadyOrFailedAndLeavesTheQueue() {
		DownloadQueue queue = DownloadQueue.getInstance();
		DownloadStatusListener listener = new DownloadStatusListener();
		CacheFile video = file("v1");
		CacheFile image = file("i1");
		// These ids are what the listener callbacks receive.
		int videoId = queue.add(video);
		int imageId = queue.add(image);

		listener.onDownloadStarted(videoId);
		assertEquals(DownloadStatus.STATUS_DOWNLOADING, video.getState());
		// Starting one download leaves the other pending.
		assertEquals(DownloadStatus.STATUS_PENDING, image.getState());

		listener.onDownloadCompleted(videoId);
		listener.onDownloadFailed(imageId);
		assertEquals(DownloadStatus.STATUS_READY, video.getState());
		assertEquals(DownloadStatus.STATUS_FAILED, image.getState());
		assertNull(queue.getItem(videoId));
		assertNull(queue.getItem(imageId));

		// The id is no longer queued, so the video keeps READY.
		listener.onDownloadFailed(videoId);
		assertEquals("an id no longer queued is ignored", DownloadStatus.STATUS_READY, video.getState());
	}
}
