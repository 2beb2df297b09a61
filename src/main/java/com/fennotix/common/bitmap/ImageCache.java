package com.fennotix.common.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * A memory cache of decoded bitmaps, sized as a share of the heap.
 */
public class ImageCache {

    /**
     * How an ImageCache is set up: its share of the heap.
     */
    public static class ImageCacheParams {
        private int memCacheSizeKb = 1024 * 5;

        /**
         * The disk side of the cache is the fetcher's own folder, so diskCacheDir is not kept.
         */
        public ImageCacheParams(Context context, String diskCacheDir) {
        }

        /**
         * percent is a fraction from 0.01 to 0.8 of the heap.
         */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                        + "between 0.01 and 0.8 (inclusive)");
            }
            memCacheSizeKb = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    private final LruCache<String, Bitmap> memoryCache;

    public ImageCache(ImageCacheParams params) {
        memoryCache = new LruCache<String, Bitmap>(params.memCacheSizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
    }

    public void clearCache() {
        memoryCache.evictAll();
    }
}
