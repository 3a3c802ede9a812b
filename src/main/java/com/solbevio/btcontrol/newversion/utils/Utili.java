/*
 * Static unit helpers: dp to rounded pixels by the system density, sp to pixels by the context's
 * metrics, and a paint's line height.
 */
package com.solbevio.btcontrol.newversion.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.TypedValue;

public class Utili {

    public static int dip2px(int dp) {
        // The added 0.5 rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5, cast to 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static float size2sp(float sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }
}
