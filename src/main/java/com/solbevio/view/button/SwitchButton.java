/*
 * Draws a rounded track whose colour blends from grey to green and a white circular thumb, both
 * driven by mThumb. User input ends in change, reached from a drag release or through performClick
 * after a plain tap. change animates mThumb and notifies only when the state flips. setChecked
 * jumps mThumb without animating and cancels any running animator first, so the animator cannot
 * later overwrite the new position.
 */
package com.solbevio.view.button;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * On/off switch. A tap toggles it, a slide of the thumb sets it; either tells the
 * OnChangedListener. setChecked only shows the state.
 */
public class SwitchButton extends View {
    private boolean mChecked;
    /** Thumb position, 0 (off) to 1 (on). */
    private float mThumb;
    private float mDownX;
    private boolean mDragging;
    private final int mTouchSlop;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Kept so that the next change or setChecked can cancel a running animation.
     */
    private ValueAnimator mAnimator;
    private OnChangedListener mListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public void setChecked(boolean checked) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mChecked = checked;
        mThumb = checked ? 1f : 0f;
        invalidate();
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setOnChangedListener(OnChangedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        change(!mChecked);
        return super.performClick();
    }

    private void change(boolean checked) {
        // Computed before mChecked is overwritten; the listener is called further down only when
        // it is true.
        boolean changed = checked != mChecked;
        mChecked = checked;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts from the current thumb, so a release at 0.7 that turns the switch on animates 0.7
        // to 1 rather than jumping.
        mAnimator = ValueAnimator.ofFloat(mThumb, checked ? 1f : 0f).setDuration(150);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mThumb = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
        // A drag released on the side it started from animates back without telling the listener.
        if (changed && mListener != null) {
            mListener.OnChanged(this, checked);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // The thumb's centre moves width minus height, e.g. 22 dp at the default 52 × 30 dp.
        float travel = getWidth() - getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    // Keeps a scrolling parent from taking the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging && travel > 0) {
                    float start = mChecked ? 1f : 0f;
                    // Offset from the committed side, e.g. off, with travel 66 px and a 40 px move
                    // right, gives 0.61; the result is clamped to 0 to 1.
                    mThumb = Math.max(0f, Math.min(1f, start + (event.getX() - mDownX) / travel));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mDragging = false;
                    // Settles on the nearer side, with exactly 0.5 counting as on.
                    change(mThumb >= 0.5f);
                } else {
                    performClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // A cancelled gesture puts the thumb back on the current state without notifying.
                setChecked(mChecked);
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float radius = h / 2f;
        mRect.set(0, 0, getWidth(), h);
        mPaint.setColor(blend(Color.parseColor("#DDDDDD"), Color.parseColor("#5CC6A0"), mThumb));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        // The centre runs from radius at 0 to width minus radius at 1.
        float cx = radius + mThumb * (getWidth() - h);
        // Subtracting h / 12 leaves a rim of track around the thumb.
        canvas.drawCircle(cx, radius, radius - h / 12f, mPaint);
    }

    private static int blend(int from, int to, float f) {
        // Linear blend per colour channel; Color.rgb makes the result fully opaque.
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
        return Color.rgb(r, g, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Defaults to 52 × 30 dp; resolveSize gives way to exact or smaller at-most specs.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    public interface OnChangedListener {
        void OnChanged(SwitchButton ui, boolean checked);
    }
}
