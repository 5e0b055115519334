package com.fendavan.sdk.http;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps by url, kept in memory up to an eighth of the heap; the least recently used go first.
 * Safe to use from several download threads.
 */
public class InMemoryImageCache {

    // Sizes are in kilobytes.
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount() / 1024;
        }
    };

    public Bitmap getFromCache(String url) {
        return cache.get(url);
    }

    /**
     * A null bitmap (one that could not be decoded) is not cached.
     */
    public void addInCache(String url, Bitmap image) {
        if (image != null) {
            cache.put(url, image);
        }
    }
}
