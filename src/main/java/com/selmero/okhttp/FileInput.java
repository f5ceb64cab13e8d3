package com.selmero.okhttp;

import java.io.File;

/**
 * One file part of a multipart body: the form field name, the filename sent to the server and the
 * local file whose bytes are sent.
 */
public class FileInput {

    public String key;
    public String filename;
    public File file;

    public FileInput(String key, String filename, File file) {
        this.key = key;
        this.filename = filename;
        this.file = file;
    }
}
