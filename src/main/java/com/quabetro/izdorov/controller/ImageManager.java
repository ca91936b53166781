package com.quabetro.izdorov.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;

/**
 * Decodes image files at the size they are shown and keeps the bitmaps in a memory cache.
 */
public class ImageManager {

    private LruCache<String, Bitmap> memoryCache;

    //------------------------------------------------------------------------------------------------
    // Singleton Pattern
    //------------------------------------------------------------------------------------------------
    private static ImageManager instance;

    private ImageManager() {
        // An eighth of the heap, counted in kilobytes.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageManager getInstance() {
        if (instance == null) {
            instance = new ImageManager();
        }
        return instance;
    }

    public boolean isContainsInMemCache(String key) {
        return memoryCache.get(key) != null;
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    public void clearCache() {
        memoryCache.evictAll();
    }

    /**
     * Removes the file and its cached bitmap. A null path is ignored.
     */
    public void deleteFile(String path) {
        if (path == null) {
            return;
        }
        memoryCache.remove(path);
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Shows the image file in imageView, decoded no larger than needed for width x height. The
     * bitmap is cached under its path; reload decodes the file again instead of using the cache.
     */
    public void loadBitmap(String path, ImageView imageView, int width, int height, boolean reload) {
        Bitmap bitmap = reload ? null : getBitmapFromMemCache(path);
        if (bitmap == null) {
            bitmap = decodeSampledBitmap(path, width, height);
            addBitmapToMemoryCache(path, bitmap);
        }
        imageView.setImageBitmap(bitmap);
    }

    private Bitmap decodeSampledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        while (width > 0 && height > 0
                && options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
