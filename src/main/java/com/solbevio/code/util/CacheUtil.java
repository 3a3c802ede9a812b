/*
 * Two separate image stores share one cleaned key: an in-memory LRU and PNG files in the cache
 * folder. Neither store falls back to the other, so callers choose which to read and which to
 * write.
 */
package com.solbevio.code.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image cache in memory (LRU, 1/8 of the heap) and as PNG files in the app cache folder "img".
 * Keys are file names: any "/" is dropped.
 */
public class CacheUtil {

    private static CacheUtil instance;
    private final LruCache<String, Bitmap> memoryCache;
    private final File dir;

    private CacheUtil(Context context) {
        // The limit is in KB: a 256 MB heap gives 262144 KB, so the cache holds up to 32768 KB of
        // bitmaps.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        memoryCache = new LruCache<String, Bitmap>(maxKb / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Measured in KB to match the limit; a bitmap under 1 KB counts as 0.
                return bitmap.getByteCount() / 1024;
            }
        };
        dir = new File(context.getCacheDir(), "img");
    }

    public static synchronized CacheUtil getInstance(Context context) {
        if (instance == null) {
            instance = new CacheUtil(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Dropping '/' makes "a/b.png" and "ab.png" the same entry in both stores.
     */
    private static String name(String key) {
        return key.replace("/", "");
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        memoryCache.put(name(key), bitmap);
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(name(key));
    }

    public void removeImageCache(String key) {
        memoryCache.remove(name(key));
    }

    public void saveBitmapToFileCache(String key, Bitmap bitmap) {
        // The folder is created on every save; if that fails, opening the file throws and the
        // error is only logged.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name(key)))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.e("CacheUtil", "saveBitmapToFileCache: " + e);
        }
    }

    /**
     * The cached file's bitmap, or null when there is none.
     */
    public Bitmap getImageFromFile(String key) {
        File file = new File(dir, name(key));
        // A file that exists but cannot be decoded also gives null.
        return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public void deleteFile(String key) {
        new File(dir, name(key)).delete();
    }
}
