package com.fennotix.common.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.io.File;

/**
 * Loads images by url into ImageViews: the file comes through the FileFetcher disk cache, the
 * bitmap is decoded no larger than needed for the given size and kept in the memory cache. The
 * loading image shows until it arrives.
 */
public class ImageFetcher extends FileFetcher {

    private final int imageWidth;
    private final int imageHeight;
    private int loadingImageResId;
    private ImageCache imageCache;

    public ImageFetcher(Context context, int imageWidth, int imageHeight, String cacheDirName) {
        super(context, cacheDirName);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public void setLoadingImage(int resId) {
        loadingImageResId = resId;
    }

    public void addImageCache(FragmentManager fragmentManager,
            ImageCache.ImageCacheParams cacheParams) {
        imageCache = new ImageCache(cacheParams);
    }

    /**
     * Shows the url's bitmap in imageView; a view that has been given another url meanwhile is
     * left alone.
     */
    public void loadImage(final String url, final ImageView imageView) {
        Bitmap cached = imageCache == null ? null : imageCache.getBitmapFromMemCache(url);
        imageView.setTag(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (loadingImageResId != 0) {
            imageView.setImageResource(loadingImageResId);
        }
        loadFile(url, new FileCompletedListener() {
            @Override
            public void onComplete(Object data, String path) {
                if (data == null) {
                    return;
                }
                if (imageCache != null) {
                    imageCache.addBitmapToCache(url, (Bitmap) data);
                }
                if (url.equals(imageView.getTag())) {
                    imageView.setImageBitmap((Bitmap) data);
                }
            }
        });
    }

    @Override
    protected Object process(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= imageWidth
                && options.outHeight / (sampleSize * 2) >= imageHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    @Override
    public void closeCache() {
        super.closeCache();
        if (imageCache != null) {
            imageCache.clearCache();
        }
    }
}
