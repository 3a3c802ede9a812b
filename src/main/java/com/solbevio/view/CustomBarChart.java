/*
 * setItemData and setLastItemData store the two value arrays, and onDraw scales both against their
 * common maximum so bars of the two periods compare directly. onTouchEvent records the bar under
 * the finger in mTouched, and onDraw has the marker render that bar's value above it. The average,
 * min, max and count helpers skip zero entries, so gaps never count as measurements.
 */
package com.solbevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar chart of one period (a value per label, 0 meaning no measurement) drawn over the bars of
 * the period before it, with a dashed line at each period's average. Touching a bar shows its
 * value in the ChartMarkerView.
 */
public class CustomBarChart extends View {
    private float[] mValues = new float[0];
    private float[] mLastValues = new float[0];
    private List<String> mLabels = new ArrayList<>();
    private ChartMarkerView mMarkerView;
    /**
     * -1 means no bar is selected; setItemData resets it, so an old index cannot outlive the array
     * it pointed into.
     */
    private int mTouched = -1;
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLastBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomBarChart(Context context) {
        this(context, null);
    }

    public CustomBarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        mBarPaint.setColor(Color.parseColor("#4B8CDC"));
        mLastBarPaint.setColor(Color.parseColor("#DDDDDD"));
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(density);
        mLinePaint.setPathEffect(new DashPathEffect(new float[]{4 * density, 4 * density}, 0));
        mTextPaint.setColor(Color.parseColor("#999999"));
        mTextPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMarkerView(ChartMarkerView markerView) {
        mMarkerView = markerView;
    }

    /**
     * Both are kept by reference, not copied. There may be fewer labels than values; onDraw labels
     * only the indexes present in both.
     */
    public void setItemData(float[] values, List<String> xLabels) {
        mValues = values;
        mLabels = xLabels;
        mTouched = -1;
        invalidate();
    }

    public void setLastItemData(float[] values) {
        mLastValues = values;
        invalidate();
    }

    /** Average of the current period's measured (non-zero) values, 0 without any. */
    public float getAverage() {
        return average(mValues);
    }

    /** Average of the previous period's measured values, 0 without any. */
    public float getLasAverage() {
        return average(mLastValues);
    }

    /**
     * The max == 0 test lets the first non-zero value seed the result, so gaps are skipped: {0,
     * 62.5, 61.0} gives 62.5 here and 61.0 from getYMMin.
     */
    public float getYMMax() {
        float max = 0;
        for (float v : mValues) {
            if (v != 0 && (max == 0 || v > max)) {
                max = v;
            }
        }
        return max;
    }

    public float getYMMin() {
        float min = 0;
        for (float v : mValues) {
            if (v != 0 && (min == 0 || v < min)) {
                min = v;
            }
        }
        return min;
    }

    /** Number of days (or weeks) of the current period with a measurement, as text. */
    public String valid() {
        int count = 0;
        for (float v : mValues) {
            if (v != 0) {
                count++;
            }
        }
        return String.valueOf(count);
    }

    /**
     * Zeros are skipped: {60, 0, 62} averages to 61, not 40.7.
     */
    private static float average(float[] values) {
        float sum = 0;
        int count = 0;
        for (float v : values) {
            if (v != 0) {
                sum += v;
                count++;
            }
        }
        return count == 0 ? 0 : sum / count;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Down and move both select a bar, so dragging slides the marker across bars;
        // requestDisallowInterceptTouchEvent keeps a scrolling parent from taking over the drag.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && mValues.length > 0) {
            float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) mValues.length;
            // With 300 px of content and 7 values, a slot is about 42.9 px, so x = 100 past the
            // padding gives index 2. The clamp sends touches in the padding or beyond the last
            // slot to the first or last bar.
            int index = (int) ((event.getX() - getPaddingLeft()) / slot);
            mTouched = Math.max(0, Math.min(index, mValues.length - 1));
            getParent().requestDisallowInterceptTouchEvent(true);
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = mValues.length;
        if (n == 0) {
            return;
        }
        float textHeight = mTextPaint.getTextSize();
        float left = getPaddingLeft();
        float bottom = getHeight() - getPaddingBottom() - textHeight * 1.6f;
        float top = getPaddingTop() + textHeight * 3;
        float slot = (getWidth() - left - getPaddingRight()) / n;
        float max = 0;
        for (float v : mValues) {
            max = Math.max(max, v);
        }
        for (float v : mLastValues) {
            max = Math.max(max, v);
        }
        // The 1.1 factor keeps the tallest bar of either period at about 91% of the space between
        // top and bottom. When no value is positive the scale is 0, and only the labels are drawn.
        float scale = max == 0 ? 0 : (bottom - top) / (max * 1.1f);
        for (int i = 0; i < n; i++) {
            float center = left + slot * i + slot / 2f;
            // Previous bars are 70% of the slot wide and drawn first; current bars, 50% wide, land
            // in front of them.
            if (i < mLastValues.length && mLastValues[i] > 0) {
                canvas.drawRect(center - slot * 0.35f, bottom - mLastValues[i] * scale, center + slot * 0.35f, bottom, mLastBarPaint);
            }
            if (mValues[i] > 0) {
                canvas.drawRect(center - slot * 0.25f, bottom - mValues[i] * scale, center + slot * 0.25f, bottom, mBarPaint);
            }
        }
        // Labels are thinned out so that they do not overlap (a month has up to 31).
        float labelWidth = mTextPaint.measureText("00") * 2;
        // step is the number of slots one label needs: with 10 px slots and 24 px labels, step =
        // ceil(2.4) = 3, so labels 0, 3, 6 and onward are drawn.
        int step = Math.max(1, (int) Math.ceil(labelWidth / slot));
        for (int i = 0; i < n && i < mLabels.size(); i += step) {
            canvas.drawText(mLabels.get(i), left + slot * i + slot / 2f, getHeight() - getPaddingBottom() - textHeight * 0.4f, mTextPaint);
        }
        float right = getWidth() - getPaddingRight();
        // mLinePaint is shared by both lines, so its colour is set before each one; the current
        // average, drawn second, lies on top.
        if (getLasAverage() > 0) {
            mLinePaint.setColor(Color.parseColor("#999999"));
            float y = bottom - getLasAverage() * scale;
            canvas.drawLine(left, y, right, y, mLinePaint);
        }
        if (getAverage() > 0) {
            mLinePaint.setColor(mBarPaint.getColor());
            float y = bottom - getAverage() * scale;
            canvas.drawLine(left, y, right, y, mLinePaint);
        }
        if (mMarkerView != null && mTouched >= 0 && mTouched < n && mValues[mTouched] > 0) {
            // This measures and lays out the marker, so its width and height below fit the new
            // text.
            mMarkerView.refreshContent(mValues[mTouched]);
            float x = left + slot * mTouched + slot / 2f - mMarkerView.getWidth() / 2f;
            // Centred on the bar, then held inside the view's width and kept from rising above its
            // top edge.
            x = Math.max(0, Math.min(x, getWidth() - mMarkerView.getWidth()));
            float y = Math.max(0, bottom - mValues[mTouched] * scale - mMarkerView.getHeight());
            // The marker is painted by hand at the translated origin; restore undoes the shift for
            // anything drawn later.
            canvas.save();
            canvas.translate(x, y);
            mMarkerView.draw(canvas);
            canvas.restore();
        }
    }
}
