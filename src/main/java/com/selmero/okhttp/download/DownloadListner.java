package com.selmero.okhttp.download;

/**
 * Progress and outcome of one download; every method gets the download's url (onFinished and
 * onMd5Error get the file path).
 */
public interface DownloadListner {

    void onProgress(String url, long downloaded, long total);

    void onFinished(String path);

    void onMd5Error(String path);

    void onPause(String url);

    void onCancel(String url);

    void onError(String url);
}
