/*
 * Builds a POST request that uploads a file from a given byte offset. The body streams the file
 * and skips its first offset bytes, so the declared length is the file length minus the offset.
 * Params go into the URL query, stored headers are copied onto the request, and the content type
 * is the set media type or one guessed from the path. build() wraps the result in an
 * UpdateFileRequest, passing null when no path was set.
 */
package com.selmero.okhttp.builders;

import android.net.Uri;
import android.text.TextUtils;

import com.selmero.okhttp.requests.UpdateFileRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

public class BreakpointUpdateFileBuilder {
    /**
     * Content type used when no media type is set and the path's extension is not recognised.
     */
    private static String MEDIA_TYPE_STREAM="application/octet-stream";
    private String path;
    private File file;//需要上传的文件

    private String tag;

    private String mediaType;

    /**
     * Number of leading file bytes left out of the body; it is set only through url(url, offset).
     */
    private int offset = 0;//上传起始点

    protected String url;
    protected Map<String, String> headers;
    protected Map<String, String> params;

    /**
     * Sets the target and the skip offset together. With a 10,000-byte file and offset 4,096, the
     * body carries the last 5,904 bytes.
     */
    public BreakpointUpdateFileBuilder url(String url, int offset) {
        this.url = url;
        this.offset = offset;
        return this;

    }

    public BreakpointUpdateFileBuilder addHeader(String key, String val) {
        if (this.headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return this;
    }


    public BreakpointUpdateFileBuilder addTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * path is taken from the file itself, so the two always match; a null file throws when
     * getPath() is called.
     */
    public BreakpointUpdateFileBuilder setFile(File file) {
        this.path = file.getPath();
        this.file = file;
        return this;
    }

    /**
     * Rejects both null and "" before a File is created.
     */
    public BreakpointUpdateFileBuilder setPath(String path) {
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("path cannot be null");
        }
        setFile(new File(path));
        return this;
    }

    /**
     * The literal text "null" counts as empty, as do null and "".
     */
    public boolean isNullString(String s) {
        return s == null || s.length() == 0 || "null".equals(s);
    }

    /**
     * @param mediaType {@link #MEDIA_TYPE_STREAM}
     * @return
     */
    public BreakpointUpdateFileBuilder setMediaType(String mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    /**
     * Returns null when addHeader was never called, so build() leaves the request's headers
     * untouched.
     */
    private Headers generateHeaders() {
        if (headers != null) {
            Headers.Builder builder = new Headers.Builder();
            if (headers == null || headers.isEmpty()) {
            } else {
                for (String key : headers.keySet()) {
                    builder.add(key, headers.get(key));
                }
            }
            return builder.build();
        }
        return null;
    }

    /**
     * 添加请求参数
     *
     * @param key
     * @param val
     * @return
     */
    public BreakpointUpdateFileBuilder addParams(String key, String val) {
        if (val == null) {
            throw new NullPointerException("val cannot be null");
        }
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    private String guessMimeType(String path) {
        String contentTypeFor = null;
        if (isNullString(this.mediaType)) {
            FileNameMap fileNameMap = URLConnection.getFileNameMap();
            try {
                // The path is URL-encoded before lookup; encoding keeps the extension, so
                // "dir/photo.png" is still looked up by ".png".
                contentTypeFor = fileNameMap.getContentTypeFor(URLEncoder.encode(path, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (contentTypeFor == null) {
                contentTypeFor = MEDIA_TYPE_STREAM;
            }
        } else {
            // When a media type was set, it is used as given.
            contentTypeFor = this.mediaType;
        }
        return contentTypeFor;
    }

    private RequestBody buildRequestBody() {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                // Recomputed from path on each call rather than cached.
                return MediaType.parse(guessMimeType(path));
            }

            @Override
            public long contentLength() throws IOException {
                // Must match the bytes that writeTo writes, which are everything from offset to
                // the end of the file.
                return file.length() - offset;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final int byteCount = 4096;
                Source source = null;

                try {
                    source = Okio.source(file);
                    BufferedSource bufferedSource = Okio.buffer(source);
                    byte[] buffer = new byte[byteCount];

                    long total = 0;
                    int read;
                    // 跳过 offset 之前的数据，之后的数据写入请求体
                    while ((read = bufferedSource.read(buffer)) != -1) {
                        // Reads can return any count up to 4,096. With offset 5,000, the first
                        // read of 4,096 bytes is skipped entirely. On the second read total + read
                        // reaches 8,192, so start is 904 and 3,192 bytes are written; every later
                        // read is written whole.
                        if (total >= offset) {
                            sink.write(buffer, 0, read);
                        } else if (total + read > offset) {
                            int start = (int) (offset - total);
                            sink.write(buffer, start, read - start);
                        }
                        total += read;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Rethrown so the call fails instead of sending a body shorter than
                    // contentLength.
                    throw e;
                } finally {
                    // Closed in finally, so the file handle is released on success and on error.
                    if (source != null) {
                        source.close();
                    }
                }
            }
        };
    }

    public UpdateFileRequest build() {
        // With no file set, no Request is built and the wrapper receives null.
        if (TextUtils.isEmpty(path)) {
            return new UpdateFileRequest(null);
        }

        Request.Builder builder = new Request.Builder();
        // The tag lets cancleAll find and cancel this upload.
        builder.tag(tag);
        // Params go into the query string, not the body, and this.url is left as set, so a second
        // build appends them once.
        String url = this.url;
        if (params != null && !params.isEmpty() && url != null) {
            Uri uri = Uri.parse(this.url);
            Uri.Builder buider = uri.buildUpon();
            for (String key : params.keySet()) {
                buider.appendQueryParameter(key, params.get(key));
            }
            url = buider.build().toString();

        }
        builder.url(url);

        Headers headers = generateHeaders();
        if (headers != null) {
            builder.headers(headers);
        }
        // The streaming body is written only when OkHttp sends the request, so the file is read at
        // send time, not at build time.
        builder.post(buildRequestBody());
        return new UpdateFileRequest(builder.build());
    }
}
