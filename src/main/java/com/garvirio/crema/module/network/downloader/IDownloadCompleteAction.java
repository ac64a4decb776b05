/*
 * Callback given a finished download's URL and its saved local path.
 */
package com.garvirio.crema.module.network.downloader;

public interface IDownloadCompleteAction {
    void onComplete(String url, String path);
}
