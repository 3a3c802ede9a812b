/*
 * Draws a BMI dial on a Canvas: three coloured arc bands over BMI 10 to 40, the caller's ticks in
 * the colour of the current band, a white dot at the shown BMI, and the weight texts.
 * setValueWithAnim stores the texts and animates mShownBmi from wherever the dot is to the new
 * BMI, invalidating on every frame. onDraw turns each BMI into an angle through angleOf.
 */
package com.solbevio.btcontrol.newversion.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * BMI dial: an arc over BMI 10 to 40 in three bands (up to 18.5, up to 23.9, above), the band of
 * the current BMI lit with its ticks, a pointer that moves to the BMI, the weight in the middle
 * and the weights at 18.5 and 23.9 at their places on the arc.
 */
public class CircleRangeView extends View {
    private static final float MIN = 10f;
    private static final float MAX = 40f;
    private static final float START_ANGLE = 150f;
    private static final float SWEEP_ANGLE = 240f;
    /**
     * Band edges in BMI; band i (counting from 1) lies between LIMITS[i-1] and LIMITS[i] and is
     * coloured COLORS[i-1].
     */
    private static final float[] LIMITS = {MIN, 18.5f, 23.9f, MAX};
    private static final int[] COLORS = {Color.parseColor("#3FA9E0"), Color.parseColor("#43B86B"), Color.parseColor("#F5A524")};

    private int mBand = 2;
    /**
     * Starts at MIN, so the first value sweeps the pointer out from the start of the arc.
     */
    float mShownBmi = MIN;
    private List<String> mTicks = new ArrayList<>();
    private String mWeight = "";
    private String mWeightLabel = "";
    private String mLowWeight = "";
    private String mHighWeight = "";
    private ValueAnimator mAnimator;
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final float mDensity;

    public CircleRangeView(Context context) {
        this(context, null);
    }

    public CircleRangeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleRangeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = getResources().getDisplayMetrics().density;
        mArcPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.WHITE);
    }

    /**
     * Shows a measurement: bmi as a number, ticks the BMI ticks of its band, band 1 to 3, the
     * formatted weight with its label, and the weights at the two band limits.
     */
    public void setValueWithAnim(String bmi, List<String> ticks, int band, String weight, String weightLabel,
                                 String lowWeight, String highWeight) {
        mTicks = ticks;
        mBand = band;
        mWeight = weight;
        mWeightLabel = weightLabel;
        mLowWeight = lowWeight;
        mHighWeight = highWeight;
        // Clamped to the dial, e.g. 45.2 becomes 40; text that is not a number throws
        // NumberFormatException here, after the texts above are already stored.
        float target = Math.max(MIN, Math.min(MAX, Float.parseFloat(bmi)));
        if (mAnimator != null) {
            // Cancelling first keeps an older animation from writing mShownBmi alongside the new
            // one, and starting from mShownBmi continues from where the pointer stands.
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mShownBmi, target).setDuration(800);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mShownBmi = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    /** Angle of a BMI on the dial, in Canvas degrees (clockwise from 3 o'clock). */
    static float angleOf(float bmi) {
        float value = Math.max(MIN, Math.min(MAX, bmi));
        // Linear map of 30 BMI units onto 240 degrees from 150: BMI 18.5 gives 150 + 8.5/30·240 =
        // 218, BMI 25 gives 270 (straight up), and BMI 40 gives 390, the same as 30.
        return START_ANGLE + (value - MIN) / (MAX - MIN) * SWEEP_ANGLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = 8 * mDensity;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The margin leaves room for the stroke and the outer labels: a 400 px square view at
        // density 2 gets a 16 px stroke and a radius of 200 − 16 − 32 = 152.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke - 16 * mDensity;
        if (radius <= 0) {
            return;
        }
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mArcPaint.setStrokeWidth(stroke);
        for (int i = 0; i < 3; i++) {
            mArcPaint.setColor(COLORS[i]);
            // Only the current band is drawn opaque; the other bands are drawn at alpha 90.
            mArcPaint.setAlpha(i + 1 == mBand ? 255 : 90);
            float from = angleOf(LIMITS[i]);
            canvas.drawArc(mOval, from, angleOf(LIMITS[i + 1]) - from, false, mArcPaint);
        }
        // The ticks of the current band, inside the arc.
        mArcPaint.setStrokeWidth(mDensity);
        // The band is clamped to 1..3, so an out-of-range band still picks a colour instead of
        // indexing past COLORS.
        mArcPaint.setColor(COLORS[Math.max(1, Math.min(3, mBand)) - 1]);
        for (String tick : mTicks) {
            double angle = Math.toRadians(angleOf(Float.parseFloat(tick)));
            float r1 = radius - stroke;
            // Ticks ending in ".0" (whole BMI values) reach twice the stroke inward, and the
            // others reach one and a half times the stroke.
            float r2 = radius - stroke * (tick.endsWith(".0") ? 2f : 1.5f);
            canvas.drawLine(cx + r1 * (float) Math.cos(angle), cy + r1 * (float) Math.sin(angle),
                    cx + r2 * (float) Math.cos(angle), cy + r2 * (float) Math.sin(angle), mArcPaint);
        }
        // The pointer on the arc.
        double angle = Math.toRadians(angleOf(mShownBmi));
        mTextPaint.setStyle(Paint.Style.FILL);
        // The pointer is a white dot whose radius equals the stroke, drawn on the arc's centre
        // line with the text paint.
        canvas.drawCircle(cx + radius * (float) Math.cos(angle), cy + radius * (float) Math.sin(angle), stroke, mTextPaint);
        mTextPaint.setTextSize(36 * mDensity);
        canvas.drawText(mWeight, cx, cy, mTextPaint);
        mTextPaint.setTextSize(13 * mDensity);
        canvas.drawText(mWeightLabel, cx, cy + 20 * mDensity, mTextPaint);
        drawAt(canvas, mLowWeight, 18.5f, cx, cy, radius + stroke + 8 * mDensity);
        drawAt(canvas, mHighWeight, 23.9f, cx, cy, radius + stroke + 8 * mDensity);
    }

    private void drawAt(Canvas canvas, String text, float bmi, float cx, float cy, float r) {
        double angle = Math.toRadians(angleOf(bmi));
        // Adding a third of the text size lowers the baseline so the label sits roughly centred on
        // its point; the size used is the 13 dp set last in onDraw.
        canvas.drawText(text, cx + r * (float) Math.cos(angle), cy + r * (float) Math.sin(angle) + mTextPaint.getTextSize() / 3f, mTextPaint);
    }
}
