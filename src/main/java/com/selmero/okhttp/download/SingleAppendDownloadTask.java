/*
 * Downloads one URL into a ".tmp" file under the configured directory, then renames it to the
 * final name and can check its MD5. When the server honours a byte range, the download resumes
 * from the bytes already on disk. start() first sends a plain GET only to learn the content
 * length, closes that body, and calls download() with a range that begins at the current .tmp
 * size. download() copies the body in 4 KB chunks and checks the volatile pause and cancel flags
 * between chunks; pause() and cancel() set those flags while the copy runs. Outcomes go to the
 * result listener as DownloadConfig status codes, to the progress listener, and as lines in the
 * log file at the config's log path. The isDownloading flag is set under the object lock in
 * download() and cleared by resetStutus(), so a second download() returns at once while one is
 * active.
 */
package com.selmero.okhttp.download;

import android.text.TextUtils;

import com.selmero.okhttp.OkHttpUtils;
import com.selmero.okhttp.callbacks.OkHttpCallback;
import com.selmero.okhttp.utils.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 单个文件下载任务
 */
public class SingleAppendDownloadTask implements DownloadTask {
    /**
     * 下载地址点
     */
    private DownloadConfig mPoint;
    /**
     * 下载结果回调
     */
    private DownloadResultListener mResultListener;
    /**
     * 下载进度回调
     */
    private DownloadListner mListner;
    /**
     * The "<fileName>.tmp" file under the config's file path. start() sets it and download() sets
     * it again; it stays null until the first probe response arrives.
     */
    private File mDownLoadFile;
    /**
     * The total size in bytes. It is 0 until the probe in start() answers. download() then
     * replaces it with the partial body length plus the bytes already on disk (206), or with the
     * full body length (200).
     */
    private long mFileLength;
    /**
     * 文件正在下载
     */
    private volatile boolean isDownloading = false;
    /**
     * 暂停
     */
    private volatile boolean pause;
    /**
     * 取消
     */
    private volatile boolean cancel;
    /**
     * 下载次数;
     */
    private int mDownloadNum;
    /**
     * 保存日志的路径
     */
    private String mLogPath;
    /**
     * 是否为续传下载
     */
    private boolean mDownloadContinuity;
    /**
     * Built by joining the file path and file name strings directly, unlike the File(parent,
     * child) form used for the real files. It is used only in log lines and in the onFinished and
     * onMd5Error callbacks.
     */
    private String mDownloadFilePath;

    /**
     * The progress listener is read from the config once, here. A listener set on the config later
     * is not seen by this task.
     */
    SingleAppendDownloadTask(DownloadConfig point, DownloadResultListener listener) {
        this.mPoint = point;
        this.mListner = point.getListner();
        this.mResultListener = listener;
    }

    /**
     * 开始任务如果当前已经在下载，忽略点击开始
     */
    @Override
    public synchronized void start() {
        //获取日志保存的路径
        mLogPath = mPoint.getLogPath();
        // A probe request without a Range header. Its body is never read; only the status and
        // content length are used to pick the first byte for download().
        OkHttpUtils
                .getInstance()
                .originGet()
                .url(mPoint.getUrl())
                .build()
                .request(null, new OkHttpCallback() {

                    // The flags are reset so that a later start() is not blocked by isDownloading
                    // or stopped at once by a leftover pause or cancel.
                    @Override
                    public void onError(Call call, Exception e) {
                        //重置状态
                        resetStutus();
                        writeLogToSd(e.getMessage(), mPoint.getUrl(), 0, "");
                        if (mResultListener != null) {
                            mResultListener.downloadResult(DownloadConfig.DOWNLOAD_FAILE, mPoint.getUrl(), mPoint.isRepeat());
                        }
                        if (mListner != null) {
                            mListner.onError(mPoint.getUrl());
                        }
                    }

                    @Override
                    public void onResponse(Class<?> aClass, Response response, Call call) {
                        // Only 200 is accepted here. The probe has no Range header, so 206 is not
                        // expected at this step.
                        if (response.code() != 200) {
                            //不等于200，取消下载
                            writeLogToSd("请求码不等于200，取消下载", mPoint.getUrl(), 0, "");
                            close(response.body());
                            //重置状态
                            resetStutus();
                            if (mListner != null) {
                                mListner.onError(mPoint.getUrl());
                            }
                            if (mResultListener != null) {
                                mResultListener.downloadResult(DownloadConfig.DOWNLOAD_FAILE, mPoint.getUrl(), mPoint.isRepeat());
                            }
                            return;
                        }
                        //获取文件大小
                        mFileLength = response.body().contentLength();
                        // The body is closed right after its length is read. This releases the
                        // connection, because the data is fetched again by the ranged request.
                        close(response.body());
                        //获得临时文件
                        mDownLoadFile = new File(mPoint.getFilePath(), mPoint.getFileName() + ".tmp");
                        // An existing .tmp file means an earlier run stopped part way. For
                        // example, a 400-byte .tmp and a length of 1000 give download(400, 999),
                        // which sends "bytes=400-999".
                        if (mDownLoadFile.exists()) {
                            //续传下载
                            SingleAppendDownloadTask.this.download(mDownLoadFile.length(), mFileLength - 1);
                        } else {
                            //开始下载
                            SingleAppendDownloadTask.this.download(0, mFileLength - 1);
                        }
                    }
                });

    }

    /**
     * 下载文件
     *
     * @param start 从文件的某个字节开始下载
     * @param end   到结束为止
     */
    private void download(long start, long end) {
        // The check and the set happen under the lock so that two callbacks cannot both start a
        // copy. A call made while a download is running is dropped silently, with no callback.
        synchronized (this) {
            if (isDownloading) {
                return;
            } else {
                isDownloading = true;
            }
        }
        mDownloadFilePath = mPoint.getFilePath() + mPoint.getFileName();
        // Sends the Range header built from start and end. The server answers 206 if it honours
        // the range and 200 if it sends the whole file.
        OkHttpUtils
                .getInstance()
                .originGet()
                .addHeader("RANGE", "bytes=" + start + "-" + end)
                .url(mPoint.getUrl())
                .build()
                .request(null, new OkHttpCallback() {
                    // Only isDownloading is cleared and the result listener is told
                    // DOWNLOAD_FAILE. Any .tmp file already on disk is left in place.
                    @Override
                    public void onError(Call call, Exception e) {
                        isDownloading = false;
                        writeLogToSd("下载失败：" + e.getMessage(), mPoint.getUrl(), 0, mDownloadFilePath);
                        if (mResultListener != null) {
                            mResultListener.downloadResult(DownloadConfig.DOWNLOAD_FAILE, mPoint.getUrl(), mPoint.isRepeat());
                        }
                    }

                    @Override
                    public void onResponse(Class<?> aClass, Response response, Call call) {
                        InputStream inputStream = null;
                        OutputStream out = null;
                        try {
                            // 206 path: the body holds only the requested bytes, so they are
                            // appended to the existing .tmp file.
                            if (response.code() == 206) {
                                //code等于206的时候，服务器支持断点续传，code等于200的时候，服务器不支持断点续传
                                mDownloadContinuity = true;
                                writeLogToSd("请求码206，开始续传", mPoint.getUrl(), 0, mDownloadFilePath
                                );
                                // For a 206 response this is the length of the remaining part
                                // only. The lines below add the bytes already on disk to get the
                                // total.
                                mFileLength = response.body().contentLength();
                                //创建临时文件
                                mDownLoadFile = new File(mPoint.getFilePath(), mPoint.getFileName() + ".tmp");
                                boolean flag = false;
                                // Creates the parent directory when it is missing. flag is false
                                // only when mkdirs() fails, which is then reported as
                                // DOWNLOAD_CREATE_FILE_FAILE.
                                if (!mDownLoadFile.getParentFile().exists()) {
                                    flag = mDownLoadFile.getParentFile().mkdirs();
                                } else {
                                    flag = true;
                                }
                                if (!flag) {
                                    //创建目标文件失败
                                    close(response.body().byteStream(), response.body());
                                    resetStutus();
                                    if (mListner != null) {
                                        mListner.onCancel(mPoint.getUrl());
                                    }
                                    if (mResultListener != null) {
                                        mResultListener.downloadResult(DownloadConfig.DOWNLOAD_CREATE_FILE_FAILE, mPoint.getUrl(), mPoint.isRepeat());
                                    }
                                    writeLogToSd("创建文件失败", mPoint.getUrl(), mDownLoadFile.length(),
                                            mDownloadFilePath);
                                    return;
                                }
                                if (mDownLoadFile.exists()) {
                                    //临时文件已经创建,获取文件长度
                                    long file_length = mDownLoadFile.length();
                                    // Turns the partial length into the full size. For example,
                                    // 400 bytes on disk plus a 600-byte response gives 1000, so
                                    // progress reads 400/1000 before the first chunk.
                                    mFileLength += file_length;
                                }
                                inputStream = response.body().byteStream();
                                // Opened in append mode, so the new bytes land after the bytes
                                // already saved.
                                out = new FileOutputStream(mDownLoadFile, true);
                                // 1024 << 2 is 4096, so each read takes at most 4 KB.
                                byte[] buffer = new byte[1024 << 2];
                                int len = 0;
                                // read() returns -1 at end of stream, which ends the loop. The
                                // flags are checked after each read, so a pause or cancel takes
                                // effect only when the next chunk arrives.
                                while ((len = inputStream.read(buffer)) > 0) {
                                    // Cancel is checked before the write, so the chunk just read
                                    // is dropped. On this path both the .tmp file and the log file
                                    // are deleted after the callbacks.
                                    if (cancel) {
                                        close(out, inputStream, response.body());
                                        if (mListner != null) {
                                            mListner.onCancel(mPoint.getUrl());
                                        }
                                        resetStutus();
                                        if (mResultListener != null) {
                                            mResultListener.downloadResult(DownloadConfig.DOWNLOAD_CANCEL, mPoint.getUrl(), mPoint.isRepeat());
                                        }
                                        //删除下载文件
                                        cleanFile(mDownLoadFile, new File(mLogPath));
                                        return;
                                    }
                                    // Pause keeps the .tmp file. The next start() sees it and asks
                                    // for the range from its current length, which is what
                                    // DOWNLOAD_PAUSE_CONTINUITY reports.
                                    if (pause) {
                                        close(out, inputStream, response.body());
                                        resetStutus();
                                        if (mListner != null) {
                                            mListner.onPause(mPoint.getUrl());
                                        }
                                        if (mResultListener != null) {
                                            mResultListener.downloadResult(DownloadConfig.DOWNLOAD_PAUSE_CONTINUITY, mPoint.getUrl(), mPoint.isRepeat());
                                        }
                                        writeLogToSd("暂停下载[续传]", mPoint.getUrl(), mDownLoadFile.length(), mDownloadFilePath);
                                        return;
                                    }

                                    // Writes go straight to the unbuffered FileOutputStream, so
                                    // the length read from disk on the next line already includes
                                    // this chunk.
                                    out.write(buffer, 0, len);
                                    if (mListner != null) {
                                        // Progress is taken from the file length on disk, not from
                                        // a running counter. It therefore includes bytes saved by
                                        // earlier runs.
                                        long downLoad_file_length = mDownLoadFile.length();
                                        mListner.onProgress(mPoint.getUrl(), downLoad_file_length, mFileLength);
                                    }
                                }
                                //这里需要将tmp文件改名字，关闭文件流的操作等下载全部完成以后再处理
                                if (null != mDownLoadFile && mPoint.isGenerateComplete()) {
                                    //生成完成标记文件
                                    File encryFile = new File(mDownLoadFile.getParentFile().getPath(), mPoint.getFileName() + ".complete");
                                    // The ".complete" marker is created before the rename and
                                    // before the MD5 check. A mismatch deletes it again below.
                                    encryFile.createNewFile();
                                }
                                //此时代表文件已经下载完成
                                resetStutus();
                                File file = new File(mPoint.getFilePath(), mPoint.getFileName());
                                // From here on, file names the final path. The MD5 is computed on
                                // that path, so the check reads the renamed file.
                                mDownLoadFile.renameTo(file);

                                //下载完成需要比较：md5值是否正确
                                boolean md5Check = true;
                                // TextUtils.isEmpty is true for both null and "". Without an
                                // expected MD5, the download counts as passed.
                                if (!TextUtils.isEmpty(mPoint.getMd5())) {
                                    String md5 = FileUtils.getFileMD5(file);
                                    // The comparison is an exact, case-sensitive String.equals.
                                    // The expected value must match the text format that
                                    // FileUtils.getFileMD5 returns.
                                    if (!mPoint.getMd5().equals(md5)) {
                                        md5Check = false;
                                        writeLogToSd("下载完成,md5比较失败，删除下载文件", mPoint.getUrl(), mFileLength, mDownloadFilePath);
                                        //下载完成，md5比较失败，删除下载文件
                                        file.delete();
                                        //删除完成标记文件
                                        File md5File = new File(mDownLoadFile.getParentFile().getPath(), mPoint.getFileName() + ".complete");
                                        md5File.delete();
                                        if (mListner != null) {
                                            mListner.onMd5Error(mDownloadFilePath);
                                        }
                                    }
                                }
                                if (md5Check) {
                                    writeLogToSd("下载完成", mPoint.getUrl(), mFileLength, mDownloadFilePath);
                                    if (mListner != null) {
                                        mListner.onFinished(mDownloadFilePath);
                                    }
                                }
                                // The result listener gets DOWNLOAD_SUCCESS only when the MD5 check
                                // passes; a mismatch is reported as DOWNLOAD_FAILE, through
                                // onMd5Error and the deleted file.
                                if (mResultListener != null) {
                                    mResultListener.downloadResult(md5Check ? DownloadConfig.DOWNLOAD_SUCCESS : DownloadConfig.DOWNLOAD_FAILE, mPoint.getUrl(), mPoint.isRepeat());
                                }
                                // The streams are closed only after all callbacks have run.
                                // resetStutus() was called earlier, so isDownloading is already
                                // false while they are still open.
                                close(out, inputStream, response.body());
                            } else if (response.code() == 200) {
                                // 200 path: the server ignored the range and sends the whole file
                                // from byte 0.
                                mDownloadContinuity = false;
                                writeLogToSd("请求码等于200:下载", mPoint.getUrl(), 0, mDownloadFilePath);
                                //服务器不支持断点续传
                                mFileLength = response.body().contentLength();
                                mDownLoadFile = new File(mPoint.getFilePath(), mPoint.getFileName() + ".tmp");

                                boolean flag = false;
                                if (!mDownLoadFile.getParentFile().exists()) {
                                    flag = mDownLoadFile.getParentFile().mkdirs();
                                } else {
                                    flag = true;
                                }
                                if (!flag) {
                                    //创建目标文件失败
                                    close(response.body().byteStream(), response.body());
                                    resetStutus();
                                    if (mListner != null) {
                                        mListner.onCancel(mPoint.getUrl());
                                    }
                                    writeLogToSd("创建文件失败", mPoint.getUrl(), mDownLoadFile.length(), mDownloadFilePath);
                                    if (mResultListener != null) {
                                        mResultListener.downloadResult(DownloadConfig.DOWNLOAD_CREATE_FILE_FAILE, mPoint.getUrl(), mPoint.isRepeat());
                                    }
                                    return;
                                }

                                //开始下载
                                inputStream = response.body().byteStream();
                                // Opened without append, so any old .tmp content is truncated.
                                // This keeps the full body from being added after stale bytes.
                                out = new FileOutputStream(mDownLoadFile);
                                byte[] buffer = new byte[1024 << 2];
                                int length;
                                // Same 4 KB loop as the 206 path, with the same check order:
                                // cancel, then pause, then write.
                                while ((length = inputStream.read(buffer)) > 0) {

                                    // On cancel only the .tmp file is deleted here. cancel()
                                    // itself also deletes it, together with the log file.
                                    if (cancel) {
                                        close(out, inputStream, response.body());
                                        resetStutus();
                                        if (mListner != null) {
                                            mListner.onCancel(mPoint.getUrl());
                                        }
                                        cleanFile(mDownLoadFile);
                                        if (mResultListener != null) {
                                            mResultListener.downloadResult(DownloadConfig.DOWNLOAD_CANCEL, mPoint.getUrl(), mPoint.isRepeat());
                                        }
                                        return;
                                    }
                                    // Pausing a download that cannot resume deletes the .tmp file
                                    // and the log file. A later start() must therefore fetch from
                                    // byte 0, which DOWNLOAD_PAUSE_NOT_CONTINUITY reports.
                                    if (pause) {
                                        close(out, inputStream, response.body());
                                        resetStutus();
                                        if (mListner != null) {
                                            mListner.onPause(mPoint.getUrl());
                                        }
                                        cleanFile(mDownLoadFile, new File(mLogPath));
                                        // The .tmp file was deleted just before this line, and
                                        // File.length() returns 0 for a missing file, so the
                                        // logged size is 0.
                                        writeLogToSd("暂停下载[不续传]", mPoint.getUrl(), mDownLoadFile.length(), mDownloadFilePath);
                                        if (mResultListener != null) {
                                            mResultListener.downloadResult(DownloadConfig.DOWNLOAD_PAUSE_NOT_CONTINUITY, mPoint.getUrl(), mPoint.isRepeat());
                                        }
                                        return;
                                    }
                                    out.write(buffer, 0, length);
                                    if (mListner != null) {
                                        long downLoad_file_length = mDownLoadFile.length();
                                        mListner.onProgress(mPoint.getUrl(), downLoad_file_length, mFileLength);
                                    }
                                }
                                //下载完成修改下载状态
                                resetStutus();
                                //完成之后也要生成一个完成之后的文件
                                //这里需要将tmp文件改名字，关闭文件流的操作等下载全部完成以后再处理
                                if (null != mDownLoadFile && mPoint.isGenerateComplete()) {
                                    //生成完成标记文件
                                    File encryFile = new File(mDownLoadFile.getParentFile().getPath(), mPoint.getFileName() + ".complete");
                                    // Same marker step as the 206 path. It runs after
                                    // resetStutus(), which has already cleared isDownloading.
                                    encryFile.createNewFile();
                                }
                                File file = new File(mPoint.getFilePath(), mPoint.getFileName());
                                // After the rename the .tmp name no longer exists. A later start()
                                // will find no partial file, and isCacheSd() will find the final
                                // one.
                                mDownLoadFile.renameTo(file);

                                //下载完成需要比较：md5值是否正确
                                boolean md5Check = true;
                                if (!TextUtils.isEmpty(mPoint.getMd5())) {
                                    // The hash is computed on the renamed file. A mismatch deletes
                                    // both the file and its ".complete" marker, so nothing is left
                                    // to resume.
                                    String md5 = FileUtils.getFileMD5(file);
                                    if (!mPoint.getMd5().equals(md5)) {
                                        //下载完成，md5比较失败，删除下载文件
                                        md5Check = false;
                                        writeLogToSd("下载完成,md5比较失败，删除下载文件", mPoint.getUrl(), mFileLength, mDownloadFilePath);
                                        //下载完成，md5比较失败，删除下载文件
                                        file.delete();
                                        //删除完成标记文件
                                        File md5File = new File(mDownLoadFile.getParentFile().getPath(), mPoint.getFileName() + ".complete");
                                        md5File.delete();
                                        if (mListner != null) {
                                            mListner.onMd5Error(mDownloadFilePath);
                                        }
                                    }
                                }
                                if (md5Check) {
                                    writeLogToSd("下载完成", mPoint.getUrl(), mFileLength, mDownloadFilePath);
                                    if (mListner != null) {
                                        mListner.onFinished(mDownloadFilePath);
                                    }
                                }
                                if (mResultListener != null) {
                                    // Same mapping as the 206 path: DOWNLOAD_SUCCESS only when the
                                    // MD5 check passed, DOWNLOAD_FAILE otherwise.
                                    mResultListener.downloadResult(md5Check ? DownloadConfig.DOWNLOAD_SUCCESS : DownloadConfig.DOWNLOAD_FAILE, mPoint.getUrl(), mPoint.isRepeat());
                                }
                                close(out, inputStream, response.body());
                            } else {
                                //出错了直接取消下载
                                writeLogToSd("请求码不等于200&&不等于206", mPoint.getUrl(), 0, mDownloadFilePath);
                                //重置状态
                                resetStutus();
                                // For any status other than 200 and 206, the body is closed and
                                // DOWNLOAD_FAILE goes to the result listener.
                                close(response.body());
                                if (mResultListener != null) {
                                    mResultListener.downloadResult(DownloadConfig.DOWNLOAD_FAILE, mPoint.getUrl(), mPoint.isRepeat());
                                }
                            }
                        } catch (FileNotFoundException e) {
                            // Thrown when the .tmp file cannot be opened for writing. It must be
                            // caught before IOException, of which it is a subclass. Closing the
                            // body also closes the stream taken from it.
                            close(out, response.body());
                            // On a resumable run the partial .tmp file is kept and its size is
                            // logged, so a retry can continue from it. On a non-resumable run the
                            // file is deleted and 0 is logged.
                            long filesize = 0;
                            //续传时记录已下载的文件大小，不续传时删除临时文件
                            if (mDownloadContinuity) {
                                if (null != mDownLoadFile) {
                                    filesize = mDownLoadFile.length();
                                }
                            } else {
                                cleanFile(mDownLoadFile);
                            }
                            writeLogToSd("crash:" + e.getMessage(), mPoint.getUrl(), filesize, mDownloadFilePath);
                            //重置状态
                            resetStutus();
                            if (mListner != null) {
                                mListner.onError(mPoint.getUrl());
                            }
                            if (mResultListener != null) {
                                mResultListener.downloadResult(DownloadConfig.DOWNLOAD_FAILE, mPoint.getUrl(), mPoint.isRepeat());
                            }
                            e.printStackTrace();
                        } catch (IOException e) {
                            // Read and write failures during the copy land here, with the same
                            // handling as above. mDownloadContinuity still tells whether the
                            // partial file can be reused.
                            close(out, response.body());
                            long filesize = 0;
                            //续传时记录已下载的文件大小，不续传时删除临时文件
                            if (mDownloadContinuity) {
                                if (null != mDownLoadFile) {
                                    filesize = mDownLoadFile.length();
                                }
                            } else {
                                cleanFile(mDownLoadFile);
                            }
                            writeLogToSd("crash: " + e.getMessage(), mPoint.getUrl(), filesize, mDownloadFilePath);
                            //重置状态
                            resetStutus();
                            if (mListner != null) {
                                mListner.onError(mPoint.getUrl());
                            }
                            if (mResultListener != null) {
                                mResultListener.downloadResult(DownloadConfig.DOWNLOAD_FAILE, mPoint.getUrl(), mPoint.isRepeat());
                            }
                            e.printStackTrace();

                        }
                    }
                });

    }

    /**
     * Relies on mLogPath, which start() sets. Every call builds a fresh DownloadLogInfo and passes
     * it to FileUtils.writeDownloadLog.
     */
    private void writeLogToSd(String msg, String url, long filesize, String filePath) {
        DownloadLogInfo logInfo = new DownloadLogInfo();
        logInfo.setTime(getStringDate(System.currentTimeMillis()));
        logInfo.setLog(msg);
        logInfo.setUrl(url);
        logInfo.setSize(filesize);
        logInfo.setFilePath(filePath);
        FileUtils.writeDownloadLog(mLogPath, logInfo);
    }

    /**
     * 格式化时间
     */
    public String getStringDate(long time) {
        // A new SimpleDateFormat is made on each call because instances are not thread-safe. It
        // uses the device's default time zone and locale.
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * 重置状态
     */
    private void resetStutus() {
        // Both loops test pause and cancel on every chunk. Clearing them here keeps a leftover
        // flag from stopping the next download at its first chunk.
        pause = false;
        cancel = false;
        isDownloading = false;
    }

    /**
     * 这个任务是否正在下载
     */
    @Override
    public boolean isDownloading() {
        // Reads the volatile flag without locking. The value can change as soon as it is returned.
        return isDownloading;
    }

    /**
     * 取消任务
     */
    @Override
    public void cancel() {
        //先操作标志位
        cancel = true;
        //删除临时文件
        if (mDownLoadFile != null) {
            //删除下载文件
            cleanFile(mDownLoadFile, new File(mLogPath));
        }
        // With no loop running, nothing else will report the cancel, so it is reported here. The
        // flags are reset here as well.
        if (!isDownloading) {
            //要在这里重置状态
            resetStutus();
            //回调onCancel
            if (mListner != null) {
                // On this path only onCancel is fired. The result listener gets DOWNLOAD_CANCEL
                // only from a copy loop that sees the flag.
                mListner.onCancel(mPoint.getUrl());
            }
        }
    }

    //文件暂停
    @Override
    public void pause() {
        // Only the copy loops read this flag, after their next chunk arrives. Only resetStutus()
        // clears it.
        pause = true;
    }

    /**
     * Null entries are skipped, and the boolean result of delete() is ignored.
     */
    private void cleanFile(File... files) {
        for (File file : files) {
            if (file != null) {
                file.delete();
            }
        }
    }

    /**
     * Checks for the final file name, not the .tmp file. A partial download therefore counts as
     * not cached.
     */
    @Override
    public boolean isCacheSd() {
        if (mPoint != null) {
            return isCacheSd(mPoint);
        }
        return false;
    }

    /**
     * Reads the path and name from the given config. The no-argument overload is the one that
     * guards against a null config.
     */
    public boolean isCacheSd(DownloadConfig downloadInfo) {
        return isCacheSd(downloadInfo.getFilePath(), downloadInfo.getFileName());
    }

    /**
     * True only when a file or directory exists at savePath/saveFileName.
     */
    public boolean isCacheSd(String savePath, String saveFileName) {
        File file = new File(savePath, saveFileName);
        if (file.exists()) return true;
        return false;
    }

    /**
     * Closes the arguments in order and skips nulls. An IOException stops the loop, so later
     * entries are not closed; the exception is printed, not rethrown.
     */
    private void close(Closeable... closeables) {
        try {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    closeable.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            for (int i = 0; i < closeables.length; i++) {
                closeables[i] = null;
            }
        }
    }

    /**
     * Returns the attempt count. It only grows through addExecNum(), which this class never calls
     * itself.
     */
    @Override
    public int execNum() {
        return mDownloadNum;
    }

    @Override
    public void addExecNum() {
        // A plain increment with no locking.
        this.mDownloadNum += 1;
    }

    /**
     * 返回当前任务需要下载的文件的大小
     */
    @Override
    public long getFileSize() {
        // The meaning depends on the stage: 0 before the probe, then the probe's content length,
        // then the total set by download().
        return mFileLength;
    }

    /**
     * 返回当前任务的进度 0--100
     */
    @Override
    public int getDownloadProgress() {
        int progress = 0;
        if (mDownLoadFile != null && mFileLength > 0) {
            // Computed in float from bytes on disk. For example, 250 of 1000 gives 25. Until
            // mFileLength is known, the value stays 0.
            progress = (int) (mDownLoadFile.length() * 100f / mFileLength);
        }
        return progress;
    }

    @Override
    public DownloadConfig getDownloadConfig() {
        return mPoint;
    }
}
