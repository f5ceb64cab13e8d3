/*
 * Wraps the system DownloadManager in a process-wide instance. init must run before any other
 * call, since mDownloadManager stays null until then. Media and message downloads first cancel the
 * item's previous download, then enqueue a hidden-notification request to the item's file path and
 * record the new id through OpenSqliteHelper. APK downloads go to the public Downloads folder with
 * a visible notification. The progress and status queries share one reusable Query.
 */
package com.mitenia.parentclient.util;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.mitenia.parentclient.entry.InterMedia;
import com.mitenia.parentclient.entry.TalkMsg;

import java.util.HashMap;
import java.util.Map;

public class Downloader {
    public static final String TAG = "Downloader";

    public static Uri DOWNLOAD_URI = Uri.parse("content://downloads/my_downloads");
    /**
     * Keyed by TalkMsg _id, with the DownloadManager id as value. downloadMsgMedia adds an entry
     * and removeDownload(TalkMsg) takes it out.
     */
    public static Map<Integer, Long> sDownloadingCacheMap = new HashMap<>();
    /**
     * removeDownload(TalkMsg) writes the id it looked up by url here. Because downloadMsgMedia
     * calls it first, every new message download also writes an entry here.
     */
    public static Map<Integer, Long> sDownloadedCacheMap = new HashMap<Integer, Long>();
    public static Map<Integer, Long> sDownloadingLenCacheMap = new HashMap<>();

    public static Map<Integer, Long> sMemontDownloadingCacheMap = new HashMap<>();
    public static Map<Integer, Long> sMemontDownloadedCacheMap = new HashMap<Integer, Long>();
    public static Map<Integer, Long> sMemontDownloadingLenCacheMap = new HashMap<>();

    /**
     * Built on first use and shared by every query method; each call resets its id filter before
     * querying.
     */
    DownloadManager.Query mQuery;
    public DownloadManager mDownloadManager;
    /**
     * Created lazily by instance(); it has no DownloadManager until init is called.
     */
    private static Downloader mInstance;

    /**
     * Must be called once before any download, query or remove, or those calls fail on the null
     * manager.
     */
    public void init(Application application) {
        mDownloadManager = (DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static Downloader instance() {
        if (mInstance == null)
            mInstance = new Downloader();
        return mInstance;
    }

    public int downloadFile(InterMedia media){
        // Defaults to Wi-Fi only, so on mobile data the request waits in the queue.
        return  downloadFile(media, DownloadManager.Request.NETWORK_WIFI);
    }

    public int downloadFile(InterMedia media,int netType){

        // Cancels whatever download id the media already holds, so a retry replaces the old entry
        // instead of running beside it.
        removeDownload(media);

        String url = media.url;
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(netType);
        request.setAllowedOverRoaming(false);
        // The MIME type comes from the URL's extension, so ".../a.mp4" gives video/mp4. It is also
        // left in a shared Constants field, which holds whatever the last enqueued download used.
        Constants.DOWNLOAD_FILE_TYPE_MEDIA = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        request.setMimeType(Constants.DOWNLOAD_FILE_TYPE_MEDIA);
        request.setShowRunningNotification(false);
        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        // The file is written straight to the media's own path rather than a
        // DownloadManager-chosen location.
        request.setDestinationUri(Uri.parse("file://" + media.getFilePath()));
        // The long id is narrowed to int both for the database row and for the return value.
        int downloadId = (int) mDownloadManager.enqueue(request);
        OpenSqliteHelper.Media.updateDownloadId(media._id, downloadId);
        return downloadId;
    }

    public int downloadMsgMedia(TalkMsg msg,int netType){
        // Also moves the message out of sDownloadingCacheMap and into sDownloadedCacheMap, before
        // the new id is put back below.
        removeDownload(msg);
        String url = msg.url;
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setAllowedNetworkTypes( netType);
        request.setAllowedOverRoaming(false);
        Constants.DOWNLOAD_FILE_TYPE_MEDIA = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        request.setMimeType(Constants.DOWNLOAD_FILE_TYPE_MEDIA);
        request.setShowRunningNotification(false);
        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setDestinationUri(Uri.parse("file://" + msg.getFilePath()));
        long downloadId = mDownloadManager.enqueue(request);

        // Here the full long id is stored, and the arguments go download id first, then message
        // id. After this the row is set to download state 5 and marked read.
        OpenSqliteHelper.Message.updateDownloaded(downloadId, msg._id);
        OpenSqliteHelper.Message.updateDownloadState(msg._id, 5);

        OpenSqliteHelper.Message.updateReadedState(msg._id);

        sDownloadingCacheMap.put(msg._id,downloadId);
        return (int)downloadId;
    }

    /**
     * Unlike the other downloads, this one cancels nothing beforehand and records nothing in the
     * database. The caller keeps the returned long id to track the APK.
     */
    public long downloadApkFile(String url, String downloadFileName) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        Constants.DOWNLOAD_FILE_TYPE_OWN_APK = MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk");
        request.setMimeType(Constants.DOWNLOAD_FILE_TYPE_OWN_APK);
        request.setShowRunningNotification(true);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadFileName);
        request.setTitle(downloadFileName);
        return mDownloadManager.enqueue(request);
    }

    public DownloadManager getDownloadManager() {
        return mDownloadManager;
    }

    /**
     * query download status<br>
     * <li>{@link DownloadManager#STATUS_FAILED}</li>
     * <li>{@link DownloadManager#STATUS_SUCCESSFUL}</li>
     * <li>{@link DownloadManager#STATUS_PAUSED}</li>
     * <li>{@link DownloadManager#STATUS_PENDING}</li>
     * <li>{@link DownloadManager#STATUS_RUNNING}</li>
     */
    public int getDownloadStateById(long id) {
        if (mQuery == null) {
            mQuery = new DownloadManager.Query();
        }
        mQuery.setFilterById(id);
        Cursor cursor = mDownloadManager.query(mQuery);
        // Returns 0 when there is no cursor or no row. 0 is none of the DownloadManager STATUS_
        // constants, so it means the id is not known.
        if(cursor == null)
            return 0;

            if (cursor.moveToFirst())  {
                int state = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                cursor.close();
                return state;
            }
            cursor.close();
        return 0;
    }

    /**
     * Finds the download id by the message url. It returns "percent;downloaded;total", or ";" when
     * there is no id or no row.
     */
    public String getDownloadProgressStr(final TalkMsg msg) {
        long downloadId = OpenSqliteHelper.Message.getDownloadIdByUrl(msg.url);
        if (downloadId < 0) {
            return ";";
        }

        if (mQuery == null) {
            mQuery = new DownloadManager.Query();
        }
        mQuery.setFilterById(downloadId);
        Cursor cursor = mDownloadManager.query(mQuery);
        try {
            if (cursor.moveToFirst()) {
                long totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                long downloadBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // Guards against an unknown or zero total. For example, 512000 of 2048000 bytes
                // gives 25, returned as "25;512000;2048000".
                long progress = totalBytes > 0 ? downloadBytes * 100 / totalBytes : 0;
                cursor.close();

                return (int)progress+";"+downloadBytes+";"+totalBytes;
            }
        } finally {
            cursor.close();
        }
        return ";";
    }

    public String getDownloadProgressMoment(final InterMedia media) {
        // Reads the media row again by its download id and uses that row's id; a negative id means
        // there is no download.
        InterMedia refMedia = OpenSqliteHelper.Media.getMediaByDownId(media.downloadId);
        if (refMedia.downloadId < 0) {
            return ";";
        }

        if (mQuery == null) {
            mQuery = new DownloadManager.Query();
        }
        mQuery.setFilterById(refMedia.downloadId);
        Cursor cursor = mDownloadManager.query(mQuery);
        try {
            if (cursor.moveToNext()) {
                long totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                long downloadBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long progress = totalBytes > 0 ? downloadBytes * 100 / totalBytes : 0;
                cursor.close();
                return (int)progress+";"+downloadBytes+";"+totalBytes;
            }
        } finally {
            cursor.close();
        }
        return ";";
    }


    /**
     * Cancels by the id stored on the media, widened from int to long.
     */
    public void removeDownload(InterMedia media) {
        long downloadId = (long)media.downloadId;
        mDownloadManager.remove(downloadId);
    }

    public void removeDownload(TalkMsg msg) {
        int msgId = msg._id;
        sDownloadingCacheMap.remove(msgId);
        // The id comes from the database by url, not from the cache map.
        long downloadId = OpenSqliteHelper.Message.getDownloadIdByUrl(msg.url);
        sDownloadedCacheMap.put(msgId, downloadId);
        mDownloadManager.remove(downloadId);
    }


}
