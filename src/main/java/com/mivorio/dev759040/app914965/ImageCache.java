package com.mivorio.dev759040.app914965;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The app's one cache of decoded thumbnails, keyed by asset path.
 */
public final class ImageCache {

    private static ImageCache instance;

    private final LruCache<String, BitmapDrawable> cache;

    private ImageCache() {
        // An eighth of the memory the app may use, counted in kilobytes.
        int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        // The limit and sizeOf both count kilobytes. The two must stay in the same unit.
        cache = new LruCache<String, BitmapDrawable>(maxKilobytes) {
            @Override
            protected int sizeOf(String key, BitmapDrawable drawable) {
                // A bitmap under 1024 bytes sizes to 0 and does not count toward the limit.
                return drawable.getBitmap().getByteCount() / 1024;
            }
        };
    }

    /**
     * The context is not used. The single instance is created lazily, under the class lock.
     */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Returns the cached drawable for key, or null after starting loader, which decodes it.
     */
    public BitmapDrawable getDrawable(String key, ThumbnailLoader loader) {
        BitmapDrawable drawable = cache.get(key);
        if (drawable == null) {
            // Every miss starts the given loader. An AsyncTask can be executed only once, so pass
            // a fresh loader on each call.
            loader.execute();
        }
        return drawable;
    }

    void put(String key, BitmapDrawable drawable) {
        cache.put(key, drawable);
    }
}
