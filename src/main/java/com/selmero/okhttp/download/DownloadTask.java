package com.selmero.okhttp.download;

public interface DownloadTask {

    void start();

    boolean isDownloading();

    void cancel();

    void pause();

    boolean isCacheSd();

    /**
     * How many times the task has been started.
     */
    int execNum();

    void addExecNum();

    long getFileSize();

    /**
     * 0..100
     */
    int getDownloadProgress();

    DownloadConfig getDownloadConfig();
}
