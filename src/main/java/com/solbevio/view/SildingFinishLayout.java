/*
 * Moves the whole frame right with scrollTo, driven by touch events from the view registered in
 * setTouchView, whose OnTouchListener this layout becomes. Nothing slides until that is called. On
 * ACTION_MOVE onTouch decides whether the gesture is a horizontal swipe and, while it is, drags
 * the content. On release it hands off to slide, which animates scrollX to -width or back to 0. A
 * negative scrollX shifts the content right, so the offset is kept at zero or below.
 */
package com.solbevio.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * Frame of a screen that can be swiped away to the right. A swipe starts on the touch view;
 * released past half the width the frame slides out and tells its listener, otherwise it slides
 * back.
 */
public class SildingFinishLayout extends RelativeLayout implements View.OnTouchListener {
    private View mTouchView;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    /**
     * True from the moment a swipe is recognised until release; each ACTION_DOWN clears it.
     */
    private boolean mSliding;
    private OnSildingFinishListener mListener;

    public SildingFinishLayout(Context context) {
        this(context, null);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSildingFinishListener(OnSildingFinishListener listener) {
        mListener = listener;
    }

    public void setTouchView(View touchView) {
        mTouchView = touchView;
        touchView.setOnTouchListener(this);
    }

    private boolean isScrollingTouchView() {
        return mTouchView instanceof AbsListView || mTouchView instanceof ScrollView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw coordinates, because the frame itself moves under the finger.
        float x = event.getRawX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mLastX = x;
                mDownY = event.getRawY();
                mSliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A swipe needs rightward travel beyond the slop while vertical drift stays under
                // it. For example, with a slop of 16, moving 20 right and 5 down starts sliding. A
                // leftward drag never does.
                if (!mSliding && x - mDownX > mTouchSlop && Math.abs(event.getRawY() - mDownY) < mTouchSlop) {
                    mSliding = true;
                    if (isScrollingTouchView()) {
                        // The list must not take the swipe as a tap or scroll.
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        v.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (mSliding) {
                    // Follows the finger's step since the last event. For example, scrollX -100
                    // plus a 15 px move right gives -115. Dragging back left past the start stops
                    // at 0.
                    scrollTo(Math.min(0, getScrollX() - (int) (x - mLastX)), 0);
                    mLastX = x;
                    return true;
                }
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSliding) {
                    mSliding = false;
                    // Finishes once at least half the width is uncovered, e.g. width 1080 and
                    // scrollX -600 gives 600 >= 540.
                    slide(-getScrollX() >= getWidth() / 2);
                    return true;
                }
                break;
        }
        // Other touch views consume every event, which keeps the gesture's later moves coming
        // after ACTION_DOWN. List and scroll views get each event passed on while no swipe is
        // active.
        return !isScrollingTouchView() || v.onTouchEvent(event);
    }

    /**
     * Slides out to the right (and finishes) or back into place.
     */
    private void slide(final boolean finish) {
        // Animates from wherever the frame was released, over 250 ms, to fully off-screen or back
        // to 0.
        ValueAnimator animator = ValueAnimator.ofInt(getScrollX(), finish ? -getWidth() : 0).setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener hears only of a completed slide out, never of a slide back.
                if (finish && mListener != null) {
                    mListener.onSildingFinish();
                }
            }
        });
        animator.start();
    }

    public interface OnSildingFinishListener {
        void onSildingFinish();
    }
}
