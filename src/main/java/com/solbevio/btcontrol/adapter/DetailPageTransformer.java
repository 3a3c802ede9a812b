package com.solbevio.btcontrol.adapter;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Depth effect for the detail pager: the page on the right of the current one stays in place,
 * faded and shrunk, while the page on its left slides normally over it.
 */
public class DetailPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            page.setAlpha(0f);
        } else if (position <= 0) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            page.setAlpha(1 - position);
            // Cancels the page's own slide, so it stays behind while the next one comes in.
            page.setTranslationX(page.getWidth() * -position);
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
