/*
 * Applies font files from the app assets to text views, and converts sp and dp sizes to rounded
 * pixel counts using the display metrics.
 */
package com.solbevio.btcontrol.newversion.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontUtils {
    public static void setNumTypeFace(Context context, TextView...textViews) {
        // A new Typeface is created from assets on every call and shared by all the views passed
        // in; null entries are skipped.
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINCond-Black.otf");
        for (TextView textView : textViews) {
            if (textView != null) {
                textView.setTypeface(typeface);
            }
        }
    }

    /**
     * 设置文本字体
     * @param context
     * @param textViews
     */
    public static void setTextTypeFace(Context context, TextView... textViews) {
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINCond-Medium.otf");
        for (TextView textView : textViews) {
            textView.setTypeface(typeface);
        }
    }

    /**
     * sp 转 px
     * @param sp
     * @param context
     * @return
     */
    public static int spToPx(int sp, Context context){
        final float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        float sign =  (sp >= 0 ? 1 : -1);
        // Adding plus or minus 0.5 before the int cast rounds half away from zero: at
        // scaledDensity 1.5, 5 sp gives 7.5 + 0.5 = 8 and -5 sp gives -8.
        return (int)(scaledDensity * sp + sign * 0.5f);
    }
    /**
     * dp 转 px
     * @param dp
     * @param context
     * @return
     */
    public static int dpToPx(int dp, Context context){
        final float scale = context.getResources().getDisplayMetrics().density;
        float sign =  (dp >= 0 ? 1 : -1);
        // Same rounding with density: at 1.5, 3 dp gives 4.5 + 0.5 = 5, and at 2.0 it gives 6.5,
        // which is cut to 6.
        return (int)(dp * scale + sign * 0.5f);
    }

}
