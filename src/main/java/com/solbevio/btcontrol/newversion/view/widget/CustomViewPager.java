/*
 * ViewPager that ignores user drags while mScanScroll is false, while programmatic page changes
 * keep working.
 */
package com.solbevio.btcontrol.newversion.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose paging by swipe can be turned off; setCurrentItem works either way.
 */
public class CustomViewPager extends ViewPager {
    private boolean mScanScroll = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean scanScroll) {
        mScanScroll = scanScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When paging is off, && skips super, so the pager neither pages nor consumes the touch.
        return mScanScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting lets child views get every touch while paging is off.
        return mScanScroll && super.onInterceptTouchEvent(ev);
    }
}
