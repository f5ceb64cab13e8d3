/*
 * Streams an OkHttp response body into a file named by the constructor's directory and name,
 * creating the directory if needed. parseNetworkResponse drives saveFile and passes the resulting
 * File to onResponse. saveFile reports progress through inProgress after every chunk as it writes.
 * Subclasses supply the three abstract callbacks.
 */
package com.selmero.okhttp.callbacks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * File下载回调
 */
public abstract class DownloadCallback {

    private String path;  //下载目录path

    private String name;  //文件name

    public DownloadCallback(String path, String name) {
        this.path = path;
        this.name = name;
    }

    /**
     * Entry point for a finished response; onError receives the call and the exception only if
     * saveFile throws an IOException.
     */
    public void parseNetworkResponse(Response response, Call call) {
        try {
            onResponse(saveFile(response));
        } catch (IOException e) {
            onError(call, e);
            e.printStackTrace();
        }
    }

    public abstract void onResponse(File file);

    public abstract void onError(Call call, Exception e);

    /**
     * progress is the fraction of bytes written so far, and total is the body's declared content
     * length.
     */
    public abstract void inProgress(float progress, long total);


    /**
     * 保存文件
     */
    public File saveFile(Response response) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        File file = null;
        long total;
        long sum = 0;
        try {
            is = response.body().byteStream();
            total = response.body().contentLength();
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(dir, name);
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                sum += len;
                fos.write(buf, 0, len);
                if (total > 0) {
                    final float progress = sum * 1.0f / total;
                    inProgress(progress, total);
                }
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        } finally {
            try {
                response.body().close();
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

}
