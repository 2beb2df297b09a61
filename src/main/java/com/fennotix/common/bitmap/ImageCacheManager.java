package com.fennotix.common.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.IOException;

/**
 * The app's memory cache of full-size bitmaps decoded from local files, keyed by path.
 */
public class ImageCacheManager {

    private static final float PERCENT_OF_MEMORY = 0.25f;

    private static ImageCacheManager instance;

    private final LruCache<String, Bitmap> cache;

    private ImageCacheManager() {
        int sizeKb = Math.round(PERCENT_OF_MEMORY * Runtime.getRuntime().maxMemory() / 1024);
        cache = new LruCache<String, Bitmap>(sizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public static synchronized ImageCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    /**
     * The bitmap of the file at path, decoded on first use; IOException when it cannot be decoded.
     */
    public Bitmap get(String path) throws IOException {
        Bitmap bitmap = cache.get(path);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                throw new IOException("cannot decode " + path);
            }
            cache.put(path, bitmap);
        }
        return bitmap;
    }
}
