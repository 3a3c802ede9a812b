/*
 * Measures and empties the internal and external cache folders by walking their trees recursively.
 * A missing folder counts as zero bytes and is skipped when clearing.
 */
package com.solbevio.code.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of the app's internal and external cache folders.
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        // getExternalCacheDir can be null when external storage is unavailable; getFolderSize then
        // counts 0.
        size += getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles gives null for a folder that cannot be read, which then adds nothing.
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Children are emptied before each delete, so folders are empty when deleted; the two cache
     * roots themselves are kept.
     */
    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            child.delete();
        }
    }

    /**
     * 0 gives "0K", 1536 "1.5KB", 1258291 "1.2MB".
     */
    static String getFormatSize(double size) {
        double kb = size / 1024;
        // Anything under 1024 bytes shows as 0K, never as bytes.
        if (kb < 1) {
            return "0K";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            // Rounded half up to one place: 5000 bytes is 4.88 KB, shown as "4.9KB".
            return new BigDecimal(kb).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return new BigDecimal(mb).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gb).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}
