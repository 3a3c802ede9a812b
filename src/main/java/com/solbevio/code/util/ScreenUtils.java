package com.solbevio.code.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenUtils {

    private static long lastClickTime;

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height of the system status bar in px, 0 when the system has no such dimension.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Density bucket of the screen ("mdpi" ... "xxxhdpi"), used to pick the matching boot image.
     */
    public static String getScreenMode(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }

    /**
     * True when the previous call came less than {@code millis} ago. Every call records its time.
     */
    public static synchronized boolean isFastClick(int millis) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < millis;
        lastClickTime = now;
        return fast;
    }

    /**
     * Screenshot of the activity's window.
     */
    public static Bitmap oneKeyShoot(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        return drawView(decor, decor.getWidth(), decor.getHeight());
    }

    /**
     * The whole content of the scroll view, including the part scrolled out of sight.
     */
    public static Bitmap oneKeyShoot(ScrollView scrollView) {
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        return drawView(scrollView, scrollView.getWidth(), Math.max(height, scrollView.getHeight()));
    }

    /**
     * Draws the view into a PNG file in the app's cache folder and returns its absolute path.
     */
    public static String getFilePath(Activity activity, View view) {
        Bitmap bitmap = drawView(view, view.getWidth(), view.getHeight());
        File file = new File(activity.getCacheDir(), "share_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.e("ScreenUtils", "getFilePath: " + e);
        }
        return file.getAbsolutePath();
    }

    private static Bitmap drawView(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(android.graphics.Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }
}
