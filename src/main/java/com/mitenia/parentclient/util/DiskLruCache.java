package com.mitenia.parentclient.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A size-bounded cache of files on disk, with the stream API of the classic DiskLruCache
 * (Editor.newOutputStream, Snapshot.getInputStream). The journal and eviction are done by Glide's
 * DiskLruCache (com.github.bumptech.glide:disklrucache), which this wraps. Keys must match
 * [a-z0-9_-]{1,120}.
 */
public final class DiskLruCache implements Closeable {

    private final com.bumptech.glide.disklrucache.DiskLruCache cache;

    private DiskLruCache(com.bumptech.glide.disklrucache.DiskLruCache cache) {
        this.cache = cache;
    }

    /**
     * Opens the cache in directory, creating it if needed. A cache written with another
     * appVersion is cleared.
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize)
            throws IOException {
        return new DiskLruCache(com.bumptech.glide.disklrucache.DiskLruCache.open(directory, appVersion,
                valueCount, maxSize));
    }

    /**
     * A snapshot of the entry for key, or null when there is none readable.
     */
    public Snapshot get(String key) throws IOException {
        com.bumptech.glide.disklrucache.DiskLruCache.Value value = cache.get(key);
        return value == null ? null : new Snapshot(value);
    }

    /**
     * An editor for the entry for key, or null when another edit of it is in progress.
     */
    public Editor edit(String key) throws IOException {
        com.bumptech.glide.disklrucache.DiskLruCache.Editor editor = cache.edit(key);
        return editor == null ? null : new Editor(editor);
    }

    public boolean remove(String key) throws IOException {
        return cache.remove(key);
    }

    public long size() {
        return cache.size();
    }

    public void flush() throws IOException {
        cache.flush();
    }

    @Override
    public void close() throws IOException {
        cache.close();
    }

    public void delete() throws IOException {
        cache.delete();
    }

    /**
     * The values of an entry as they were when get was called.
     */
    public static final class Snapshot {
        private final com.bumptech.glide.disklrucache.DiskLruCache.Value value;

        private Snapshot(com.bumptech.glide.disklrucache.DiskLruCache.Value value) {
            this.value = value;
        }

        /**
         * A new stream over value index, or null when its file is gone.
         */
        public InputStream getInputStream(int index) {
            try {
                return new FileInputStream(value.getFile(index));
            } catch (FileNotFoundException e) {
                return null;
            }
        }

        public long getLength(int index) {
            return value.getLength(index);
        }
    }

    /**
     * Writes the values of an entry; they become visible on commit.
     */
    public final class Editor {
        private final com.bumptech.glide.disklrucache.DiskLruCache.Editor editor;
        private final List<OutputStream> streams = new ArrayList<>();

        private Editor(com.bumptech.glide.disklrucache.DiskLruCache.Editor editor) {
            this.editor = editor;
        }

        /**
         * A stream that writes value index. Written data is kept only after commit.
         */
        public OutputStream newOutputStream(int index) throws IOException {
            OutputStream out = new FileOutputStream(editor.getFile(index));
            streams.add(out);
            return out;
        }

        public void commit() throws IOException {
            closeStreams();
            editor.commit();
        }

        public void abort() throws IOException {
            closeStreams();
            editor.abort();
        }

        private void closeStreams() {
            for (OutputStream out : streams) {
                try {
                    out.close();
                } catch (IOException e) {
                    // The value is then incomplete; commit still publishes what was written.
                }
            }
            streams.clear();
        }
    }
}
