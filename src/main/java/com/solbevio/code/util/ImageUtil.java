/*
 * Shrinks a bitmap in both dimensions and JPEG size, writes bitmaps as JPEG files and passes dp
 * conversion on to ScreenUtils.
 */
package com.solbevio.code.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    private static final int MAX_SIDE = 480;
    private static final int MAX_BYTES = 100 * 1024;

    /**
     * Scales a photo down to at most 480 px on its longer side and re-encodes it as JPEG of at
     * most about 100 KB.
     */
    public static Bitmap comp(Bitmap image) {
        int w = image.getWidth();
        int h = image.getHeight();
        // scale is capped at 1, so images within 480 px keep their size; a 1920 x 1080 photo gets
        // 0.25 and becomes 480 x 270.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(w, h));
        // Math.max(1, ...) keeps a very thin image at least 1 px on each side after rounding.
        Bitmap scaled = scale < 1f
                ? Bitmap.createScaledBitmap(image, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true)
                : image;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps down from 90 by 10, to no lower than 10; at 10 the loop stops even if the
        // output is still over 100 KB, so the size limit is a target.
        while (out.size() > MAX_BYTES && quality > 10) {
            out.reset();
            quality -= 10;
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        Bitmap result = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The re-decoded JPEG carries the compression loss; if decoding fails, the scaled bitmap
        // is returned instead.
        return result != null ? result : scaled;
    }

    /**
     * Writes the bitmap as JPEG to dir/fileName, creating dir.
     */
    public static void savePhotoToSDCard(Bitmap photo, String dir, String fileName) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // Failures to open or write the file are logged and not passed on to the caller.
            out.flush();
        } catch (IOException e) {
            LogUtil.e("ImageUtil", "savePhotoToSDCard: " + e);
        }
    }

    public static int dip2px(Context context, float dpValue) {
        return ScreenUtils.dip2px(context, dpValue);
    }
}
