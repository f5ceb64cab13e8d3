package com.selmero.okhttp.download;

/**
 * Told by a task how it ended (one of the DownloadConfig.DOWNLOAD_* codes), so a manager can start
 * the next task or repeat a failed one.
 */
public interface DownloadResultListener {

    void downloadResult(int result, String url, boolean repeat);
}
