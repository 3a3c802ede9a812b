/*
 * Applies the DIN condensed typefaces bundled in assets to text views and converts dp or sp to
 * whole pixels. Each typeface call loads a fresh `Typeface` from assets.
 */
package com.solbevio.view.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.widget.TextView;

public class FontUtils {

    public static void setNumTypeFace(Context context, TextView... textViews) {
        // 获取自定义字体路径
        Typeface mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINCond-Black.otf");

        for (TextView textView : textViews)
            textView.setTypeface(mTypeface);
    }


    public static void setTextTypeFace(Context context, TextView... textViews) {
        // 获取自定义字体路径
        Typeface mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINCond-Medium.otf");

        for (TextView textView : textViews)
            textView.setTypeface(mTypeface);
    }

    public static int dpToPx(int dipValue, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Rounds half away from zero. At a density of 2.625, 3 dp gives 7.875 + 0.5, which
        // truncates to 8; -3 dp gives -8.375, which truncates to -8.
        return (int) (dipValue * metrics.density + (dipValue >= 0 ? 1 : -1) * 0.5f);
    }

    public static int spToPx(int spValue, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Uses the same rounding, but `scaledDensity` also includes the user's font-size setting.
        return (int) (spValue * metrics.scaledDensity + (spValue >= 0 ? 1 : -1) * 0.5f);
    }
}
