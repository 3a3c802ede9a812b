/*
 * Endless ripple animation: start builds one 3-second linear animator that loops from 0 to 1 and
 * redraws on every frame. onDraw turns that progress into three translucent white circles spaced a
 * third of a cycle apart.
 */
package com.solbevio.btcontrol.upscale.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Ripples that grow from the middle and fade out, over and over, while the scale is awaited.
 */
public class WaveView extends View {
    private static final int WAVES = 3;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mProgress;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
    }

    public void start() {
        // The animator is built only once and then reused, so repeated start calls do not add more
        // update listeners.
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(3000);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mProgress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            // Cancelling stops the frames once the view leaves the window; calling start again
            // begins a fresh cycle.
            mAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float max = Math.min(getWidth(), getHeight()) / 2f;
        float min = max / 3f;
        for (int i = 0; i < WAVES; i++) {
            // Each wave is offset by a third and wraps at 1, so progress 0.5 gives 0.5, 0.833 and
            // 0.167.
            float f = (mProgress + i / (float) WAVES) % 1f;
            mPaint.setAlpha((int) (120 * (1f - f)));
            // The radius grows from a third of the half-size to the full half-size while alpha
            // falls from 120 to 0, so each ripple fades as it widens.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, min + (max - min) * f, mPaint);
        }
    }
}
