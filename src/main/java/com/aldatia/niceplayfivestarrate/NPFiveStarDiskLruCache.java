package com.aldatia.niceplayfivestarrate;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The disk tier of the five-star and tool-list bitmap caches: a bounded least-recently-used file
 * cache, kept by com.jakewharton.disklrucache.DiskLruCache (a final class, so it is wrapped).
 */
public class NPFiveStarDiskLruCache {
    private final DiskLruCache diskLruCache;

    private NPFiveStarDiskLruCache(DiskLruCache diskLruCache) {
        this.diskLruCache = diskLruCache;
    }

    /**
     * Opens or creates the cache in directory. Each entry holds valueCount streams, indexed 0 to
     * valueCount - 1 in getInputStream and newOutputStream. Once the files pass maxSize bytes, the
     * least recently used entries are dropped.
     */
    public static NPFiveStarDiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return new NPFiveStarDiskLruCache(DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    /** The entry under key, or null when none is stored. */
    public Snapshot get(String key) throws IOException {
        DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
        return snapshot == null ? null : new Snapshot(snapshot);
    }

    /** An editor for key, or null while another edit of it is in progress. */
    public Editor edit(String key) throws IOException {
        DiskLruCache.Editor editor = diskLruCache.edit(key);
        return editor == null ? null : new Editor(editor);
    }

    public void flush() throws IOException {
        diskLruCache.flush();
    }

    public static class Snapshot {
        private final DiskLruCache.Snapshot snapshot;

        Snapshot(DiskLruCache.Snapshot snapshot) {
            this.snapshot = snapshot;
        }

        public InputStream getInputStream(int index) {
            return snapshot.getInputStream(index);
        }
    }

    public static class Editor {
        private final DiskLruCache.Editor editor;

        Editor(DiskLruCache.Editor editor) {
            this.editor = editor;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            return editor.newOutputStream(index);
        }

        /**
         * Every edit must end with exactly one of commit or abort. Until then, edit of the same
         * key returns null.
         */
        public void commit() throws IOException {
            editor.commit();
        }

        public void abort() throws IOException {
            editor.abort();
        }
    }
}
