package com.selmero.okhttp.download;

/**
 * Downloads one file at a time, in the order they were added.
 */
public class SingleDownloadManager extends MutilDownloadManager {

    public SingleDownloadManager() {
        super(1);
    }
}
