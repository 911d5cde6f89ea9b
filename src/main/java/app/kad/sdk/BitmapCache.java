/*
 * Keeps up to 20 thumbnails, keyed by controller id, in one process-wide LRU cache. The limit
 * counts entries rather than bytes, because sizeOf is not overridden; once it is reached, the
 * least recently used entry is evicted.
 */
package app.kad.sdk;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Controller thumbnails by controller id (the last 20).
 */
public final class BitmapCache {
    private static final BitmapCache INSTANCE = new BitmapCache();
    private final LruCache<Integer, Bitmap> cache = new LruCache<>(20);

    public static BitmapCache getInstance() {
        return INSTANCE;
    }

    public void put(int controllerId, Bitmap bitmap) {
        cache.put(controllerId, bitmap);
    }

    public Bitmap get(int controllerId) {
        // Returns null for an id that was never stored or has been evicted.
        return cache.get(controllerId);
    }
}
