/*
 * Collects one download log entry through its setters; toString joins the fields into the line
 * that FileUtils.writeDownloadLog appends to the log file.
 */
package com.selmero.okhttp.download;

/**
 * One line of the download log.
 */
public class DownloadLogInfo {

    private String time;
    private String log;
    private String url;
    private long size;
    private String filePath;

    public void setTime(String time) {
        this.time = time;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        // Unset strings print as null and an unset size as 0.
        return time + " " + log + " url=" + url + " size=" + size + " path=" + filePath;
    }
}
