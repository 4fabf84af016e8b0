// Stand-in for the ad SDK core's DownloadCallback (com.adsdk, not served by any registry); ad services are not rebuilt.
package com.adsdk.download;

public interface DownloadCallback {
    void onDownloadStarted(int id);

    void onDownloadCompleted(int id);

    void onDownloadFailed(int id);
}
