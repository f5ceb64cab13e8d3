package com.selmero.okhttp.download;

import com.selmero.okhttp.OkHttpUtils;

/**
 * What to download and where: the file goes to filePath/fileName (a ".tmp" file while it
 * downloads), md5 (when set) is checked at the end, and repeat asks the manager to try a failed
 * download again.
 */
public class DownloadConfig {

    public static final int DOWNLOAD_SUCCESS = 0;
    public static final int DOWNLOAD_FAILE = 1;
    public static final int DOWNLOAD_CANCEL = 2;
    public static final int DOWNLOAD_PAUSE_CONTINUITY = 3;
    public static final int DOWNLOAD_PAUSE_NOT_CONTINUITY = 4;
    public static final int DOWNLOAD_CREATE_FILE_FAILE = 5;

    private String url;
    private String filePath;
    private String fileName;
    private String md5;
    private String logPath;
    private boolean repeat;
    private boolean generateComplete;
    private DownloadListner listner;

    public DownloadConfig(String url, String filePath, String fileName) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMd5() {
        return md5;
    }

    public DownloadConfig setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    /**
     * The log file set here, else the day's log file of OkHttpUtils.
     */
    public String getLogPath() {
        return logPath != null ? logPath : OkHttpUtils.getInstance().getLogPath();
    }

    public DownloadConfig setLogPath(String logPath) {
        this.logPath = logPath;
        return this;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public DownloadConfig setRepeat(boolean repeat) {
        this.repeat = repeat;
        return this;
    }

    /**
     * Whether a "fileName.complete" marker file is written next to the finished file.
     */
    public boolean isGenerateComplete() {
        return generateComplete;
    }

    public DownloadConfig setGenerateComplete(boolean generateComplete) {
        this.generateComplete = generateComplete;
        return this;
    }

    public DownloadListner getListner() {
        return listner;
    }

    public DownloadConfig setListner(DownloadListner listner) {
        this.listner = listner;
        return this;
    }
}
