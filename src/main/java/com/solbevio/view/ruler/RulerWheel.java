/*
 * Draws a ruler and tracks one int value in tenths, with mPos, the scroll offset in pixels, tied
 * to the value through mSpacing. Touch drags move mPos directly. On release a Scroller either
 * flings to a tick snapped in advance or eases back to the nearest tick in settle().
 * mScrollRunnable steps the Scroller each frame through moveTo(), which reports value changes to
 * the listener as they happen. Once the Scroller finishes, the runnable pins mPos to the tick and
 * reports the end of scrolling.
 */
package com.solbevio.view.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * Horizontal ruler of tenths from 0 to a maximum. Dragging or flinging it moves the value under
 * the middle mark; it always comes to rest on a whole tenth. Every tenth has a tick, every whole
 * unit a long tick with its number.
 */
public class RulerWheel extends View {
    /**
     * The current value in tenths, kept within 0 and mMaxValue; it is the tick nearest mPos.
     */
    private int mValue;
    /**
     * 2000 tenths means 200 whole units until setValue replaces it.
     */
    private int mMaxValue = 2000;
    /** Position in px: value v sits under the middle mark at v * mSpacing. */
    private float mPos;
    /**
     * Pixels per tenth: 8 dp, so 16 px at density 2.
     */
    private final float mSpacing;
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;
    private final int mTouchSlop;
    /**
     * Release speeds at or below this, in px/s, settle instead of fling.
     */
    private final int mMinFling;
    private final int mMaxFling;
    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnWheelScrollListener mListener;

    /**
     * Advances the Scroller each animation frame and feeds its x into moveTo, so values change,
     * and are reported, during the animation too.
     */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                moveTo(mScroller.getCurrX());
            }
            if (!mScroller.isFinished()) {
                postOnAnimation(this);
            } else {
                // The scroller works in whole px: rest exactly on the tick.
                mPos = mValue * mSpacing;
                invalidate();
                if (mListener != null) {
                    mListener.onScrollingFinished(RulerWheel.this);
                }
            }
        }
    };

    public RulerWheel(Context context) {
        this(context, null);
    }

    public RulerWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        // At density 2, value 1234 sits at mPos 19744 px.
        mSpacing = 8 * density;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFling = configuration.getScaledMinimumFlingVelocity();
        mMaxFling = configuration.getScaledMaximumFlingVelocity();
        mScroller = new Scroller(context);
        mTickPaint.setColor(Color.parseColor("#999999"));
        mTickPaint.setStrokeWidth(density);
        mTickPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mTickPaint.setTextAlign(Paint.Align.CENTER);
        mMarkPaint.setColor(Color.parseColor("#4B8CDC"));
        mMarkPaint.setStrokeWidth(3 * density);
    }

    /**
     * Puts value (in tenths) under the middle mark without telling the listener.
     */
    public void setValue(int value, int maxValue) {
        mMaxValue = maxValue;
        // Clamps the value into range, so setValue(2500, 2000) gives 2000.
        mValue = Math.max(0, Math.min(value, maxValue));
        // Stops any running fling, so it cannot move mPos after the jump.
        mScroller.forceFinished(true);
        mPos = mValue * mSpacing;
        invalidate();
    }

    public void setScrollingListener(OnWheelScrollListener listener) {
        mListener = listener;
    }

    private void moveTo(float pos) {
        // Clamps the pixel position to the ruler, then rounds to the nearest tenth: with 16 px
        // spacing, 100 px gives 6.25, which rounds to 6.
        mPos = Math.max(0, Math.min(pos, mMaxValue * mSpacing));
        int value = Math.round(mPos / mSpacing);
        if (value != mValue) {
            int old = mValue;
            mValue = value;
            if (mListener != null) {
                // Called once per change of the rounded value, not once per pixel moved.
                mListener.onChanged(this, old, value);
            }
        }
        invalidate();
    }

    private void settle() {
        // Eases from the current pixel to the current value's tick over 200 ms; for example, from
        // mPos 100 with value 6 and 16 px spacing, the target is 96 and the scroll distance is -4.
        mScroller.startScroll(Math.round(mPos), 0, Math.round(mValue * mSpacing - mPos), 0, 200);
        postOnAnimation(mScrollRunnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Created lazily on the first event of a gesture and recycled on up or cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch-down stops a running fling, so the finger catches the ruler.
                mScroller.forceFinished(true);
                mDownX = x;
                mLastX = x;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement within the touch slop counts as a tap, so a tap never moves the value.
                if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
                    mDragging = true;
                    // Keeps a scrolling parent from taking over the gesture once dragging starts.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (mListener != null) {
                        mListener.onScrollingStarted(this);
                    }
                }
                if (mDragging) {
                    // A finger moving left makes mLastX - x positive, which raises mPos and the
                    // value.
                    moveTo(mPos + mLastX - x);
                    mLastX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
                    // Negated to match mPos: a leftward fling, with negative x velocity, scrolls
                    // toward higher values.
                    int velocity = (int) -mVelocityTracker.getXVelocity();
                    if (Math.abs(velocity) > mMinFling) {
                        mScroller.fling(Math.round(mPos), 0, velocity, 0, 0, Math.round(mMaxValue * mSpacing), 0, 0);
                        // Snaps the fling's end to a tick: with 16 px spacing, an end of 1000 px
                        // gives 62.5, which rounds to 63 and lands on 1008 px.
                        mScroller.setFinalX(Math.round(Math.round(mScroller.getFinalX() / mSpacing) * mSpacing));
                        postOnAnimation(mScrollRunnable);
                    } else {
                        settle();
                    }
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        // Always returns true, so the view keeps receiving the rest of each gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = getWidth() / 2f;
        float bottom = getHeight() - getPaddingBottom();
        float unit = getHeight() / 8f;
        // Only ticks within half a width on either side of mPos are drawn, one more at the right
        // edge, and the range is clamped to 0 and mMaxValue.
        int first = Math.max(0, (int) ((mPos - center) / mSpacing));
        int last = Math.min(mMaxValue, (int) ((mPos + center) / mSpacing) + 1);
        for (int v = first; v <= last; v++) {
            float x = center + v * mSpacing - mPos;
            // Ticks on multiples of 10 are three units long, on other multiples of 5 two units,
            // and all others one unit.
            float length = v % 10 == 0 ? unit * 3 : (v % 5 == 0 ? unit * 2 : unit);
            canvas.drawLine(x, bottom, x, bottom - length, mTickPaint);
            if (v % 10 == 0) {
                // Labels give whole units: v 150 draws "15".
                canvas.drawText(String.valueOf(v / 10), x, bottom - unit * 4, mTickPaint);
            }
        }
        canvas.drawLine(0, bottom, getWidth(), bottom, mTickPaint);
        // The middle mark, five units tall, shows the current value.
        canvas.drawLine(center, bottom, center, bottom - unit * 5, mMarkPaint);
    }

    public interface OnWheelScrollListener {
        void onChanged(RulerWheel wheel, int oldValue, int newValue);

        void onScrollingStarted(RulerWheel wheel);

        void onScrollingFinished(RulerWheel wheel);
    }
}
