/*
 * In-memory image cache for Volley's ImageLoader, keyed by URL.
 */
package app.analytics;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Keeps the last twenty images loaded in memory.
 */
public final class ImageCacheImpl implements ImageLoader.ImageCache {

    /**
     * sizeOf is not overridden, so 20 counts entries, not bytes; the 21st put evicts the least
     * recently used bitmap.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

    @Override
    public Bitmap getBitmap(String url) {
        // Returns null on a miss.
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
