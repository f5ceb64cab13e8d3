/*
 * Builds a file-upload POST wrapped in an UpdateFileRequest, in one of two shapes chosen at build
 * time. If setPaths, setFiles or the three-argument setFile added any entries, the body is a
 * multipart form with one part per file. Otherwise the single file from setFile(File) or setPath
 * is sent as the raw body. Params are appended to the URL query, not to the form. Each part's
 * media type comes from guessMimeType, which prefers a value set with setMediaType and otherwise
 * guesses from the file name.
 */
package com.selmero.okhttp.builders;

import android.net.Uri;
import android.text.TextUtils;

import com.selmero.okhttp.requests.UpdateFileRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * postfile 建造者模式
 */
public class UpdateFileBuilder {
    /**
     * Fallback media type, used when no explicit type is set and the file name gives no match.
     */
    private static String MEDIA_TYPE_STREAM = "application/octet-stream";

    protected String url;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    private String tag;
    /**
     * When set, this one type is used for every file sent, whether single or multipart.
     */
    private String mediaType;

    private File file;
    private String path;
    /**
     * Files for the multipart form. When this list is non-empty it takes precedence, and the
     * single file field is ignored.
     */
    private List<FileInfo> fileList;


    public UpdateFileBuilder url(String url) {
        this.url = url;
        return this;
    }


    /**
     * 添加头部
     *
     * @param key
     * @param val
     * @return
     */
    public UpdateFileBuilder addHeader(String key, String val) {
        if (this.headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return this;
    }

    /**
     * 添加tag
     *
     * @param tag
     * @return
     */
    public UpdateFileBuilder addTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * 添加要上传的文件
     *
     * @param file
     * @return
     */
    public UpdateFileBuilder setFile(File file) {
        this.file = file;
        return this;
    }

    /**
     * 添加要上传的文件 path
     *
     * @param path 文件的地址 path
     * @return
     */
    public UpdateFileBuilder setPath(String path) {
        // A null or empty path is rejected. Whether the file exists is not checked here.
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("path cannot be null");
        }
        setFile(new File(path));
        return this;
    }

    /**
     * 添加要上传的文件 path
     *
     * @param path 文件的地址 path
     * @return
     */
    public UpdateFileBuilder setPaths(String... path) {
        if (path == null) {
            throw new IllegalArgumentException("paths cannot be null");
        }
        // Entries accumulate across calls to setPaths, setFiles and the three-argument setFile,
        // and duplicates are kept.
        if (fileList == null) {
            fileList = new ArrayList<>();
        }

        // Each path becomes a part named by the file name without folder or extension, with the
        // file name as its filename. For example, "/a/b/photo.jpg" gives "photo" and "photo.jpg".
        for (String s : path) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.file = getFileByPath(s);
            // getFileByPath returns null for a null, empty or "null" string, so such entries are
            // skipped without an error.
            if (fileInfo.file == null) {
                continue;
            }
            fileInfo.setFilename(fileInfo.file.getName());
            fileInfo.setName(getFileNameNoExtension(s));
            fileList.add(fileInfo);
        }
        return this;
    }

    public UpdateFileBuilder setFiles(File... files) {
        if (files == null) {
            throw new IllegalArgumentException("paths cannot be null");
        }
        if (fileList == null) {
            fileList = new ArrayList<>();
        }
        // Unlike setPaths, a null element is not skipped and fails on getName. Part names follow
        // the same rule, so two files named photo.jpg in different folders both become parts named
        // "photo".
        for (File s : files) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setFile(s);
            fileInfo.setFilename(fileInfo.file.getName());
            fileInfo.setName(getFileNameNoExtension(s.getPath()));
            fileList.add(fileInfo);
        }
        return this;
    }

    /**
     * 添加要上传的文件
     *
     * @param name     服务端对应的 name
     * @param fileName 文件名
     * @param file     文件
     * @return
     */
    public UpdateFileBuilder setFile(String name, String fileName, File file) {
        // Here the form field name and the filename are given explicitly instead of being derived
        // from the path.
        if (isNullString(name) || isNullString(fileName) || file == null) {
            throw new IllegalArgumentException("paths cannot be null");
        }
        if (fileList == null) {
            fileList = new ArrayList<>();
        }
        FileInfo fileInfo = new FileInfo();
        fileInfo.setName(name);
        fileInfo.setFilename(fileName);
        fileInfo.setFile(file);
        fileList.add(fileInfo);

        return this;
    }

    public File getFileByPath(String filePath) {
        return isNullString(filePath) ? null : new File(filePath);
    }

    public boolean isNullString(String content) {
        // The literal string "null" counts as empty, along with null and "".
        return content == null || content.length() == 0 || "null".equals(content);
    }

    public String getFileNameNoExtension(String filename) {
        // Null, empty or "null" input is returned unchanged.
        if (isNullString(filename)) return filename;


        int extPos = filename.lastIndexOf('.');
        int filePos = filename.lastIndexOf(File.separator);
        if (filePos == -1) {
            return (extPos == -1 ? filename : filename.substring(0, extPos));
        }
        // A dot before the last separator belongs to a folder, not to the file: "/a/b.c/file"
        // gives "file", while "archive.tar.gz" with no separator gives "archive.tar".
        if (extPos == -1 || extPos <= filePos) {
            return filename.substring(filePos + 1);
        }
        return filename.substring(filePos + 1, extPos);
    }


    /**
     * 设置mediaType
     *
     * @param mediaType
     * @return
     */
    public UpdateFileBuilder setMediaType(String mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    /**
     * 构造headers
     */
    private Headers generateHeaders() {
        if (headers == null)
            return null;
        Headers.Builder headerBuilder = new Headers.Builder();
        if (!headers.isEmpty()) {
            for (String key : headers.keySet()) {
                headerBuilder.add(key, headers.get(key));
            }
        }
        return headerBuilder.build();
    }

    public UpdateFileBuilder addParams(String key, String val) {
        if (val == null) {
            throw new NullPointerException("val cannot be null");
        }
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    private void addParams(MultipartBody.Builder builder) {
        // 添加参数
        if (params == null || params.isEmpty()) {
            return;
        }

        for (String key : params.keySet()) {
            Headers headers = Headers.of("Content-Disposition", "form-data; name=\"" + key + "\"");
            RequestBody body = RequestBody.create(null, params.get(key));
            builder.addPart(headers, body);
        }
    }

    /**
     * 设置body
     *
     * @return
     */
    private RequestBody buildRequestBody() {
        // 创建RequestBody，用于封装构建RequestBody
        if (fileList != null && !fileList.isEmpty()) {
            // FORM gives the body the multipart/form-data content type with a generated boundary.
            MultipartBody.Builder multiBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            for (int i = 0; i < fileList.size(); i++) {
                FileInfo fileInfo = fileList.get(i);
                // MediaType.parse() 里面是上传的文件类型。
                RequestBody body = RequestBody.create(MediaType.parse(guessMimeType(fileInfo.filename)), fileInfo.file);
                // Each part gets a Content-Disposition carrying the part name and filename, for
                // example name "photo" and filename "photo.jpg".
                multiBuilder.addFormDataPart(fileInfo.name, fileInfo.filename, body);
            }
            return multiBuilder.build();

        } else {
            // 如果上传单个文件
            if (file == null) {
                // With no list entries and no single file there is nothing to send, so build()
                // throws IllegalArgumentException here.
                throw new IllegalArgumentException("file cannot be null");
            }
            return RequestBody.create(MediaType.parse(guessMimeType(file.getName())), file);

        }

    }

    private String guessMimeType(String fileName) {
        String mime = null;
        // mediaType overrides guessing whenever it is anything but null, empty or "null".
        if (isNullString(mediaType)) {
            try {
                // The name is URL-encoded before the lookup, and the platform's file name map
                // matches on its extension: "photo.jpg" maps to an image type if the map lists
                // jpg. UTF-8 is always supported, so the catch is not expected to run.
                mime = URLConnection.getFileNameMap().getContentTypeFor(URLEncoder.encode(fileName, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (mime == null) {
                mime = MEDIA_TYPE_STREAM;
            }
        } else {
            mime = mediaType;
        }
        return mime;
    }

    public UpdateFileRequest build() {
        Request.Builder builder = new Request.Builder();
        //拼接地址
        String url = this.url;
        // Params go only into the query string, in insertion order: a=1 and b=2 give "?a=1&b=2".
        // The stored url is left unchanged.
        if (params != null && !params.isEmpty() && url != null) {
            Uri.Builder buider = Uri.parse(this.url).buildUpon();
            for (String key : params.keySet()) {
                buider.appendQueryParameter(key, params.get(key));
            }
            url = buider.build().toString();
        }
        builder.url(url);
        builder.tag(tag);
        Headers headers = generateHeaders();
        if (headers != null)
            builder.headers(headers);
        // The body is built after the URL and headers. guessMimeType reads mediaType while it
        // runs.
        RequestBody requestBody = buildRequestBody();
        builder.post(requestBody);
        return new UpdateFileRequest(builder.build());
    }


    /**
     * 文件实体
     */
    private static class FileInfo {
        /**
         * One multipart part: name is the form field, filename is the name sent with the part, and
         * file supplies the bytes.
         */
        private String name;
        private String filename;
        private File file;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }
    }
}
