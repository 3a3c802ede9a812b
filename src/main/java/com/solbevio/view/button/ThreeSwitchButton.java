/*
 * Draws three equal segments, labelled from string resources, inside an outlined pill and fills a
 * pill shape behind the chosen one. mChecked is the only state. A touch release maps to a segment
 * and goes through setChecked, which redraws at once and posts the listener call. mListener is
 * read when the post runs, so a listener set just after setChecked still hears that call.
 */
package com.solbevio.view.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalletec.btcontrol.view_library.R;
import com.solbevio.code.listener.OnChangedListener;

/**
 * Segmented switch week / month / quarter. A tap on a segment or setChecked selects it; the
 * OnChangedListener hears of it once the current event is over.
 */
public class ThreeSwitchButton extends View {
    private final String[] mLabels;
    private int mChecked;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mColor = Color.parseColor("#4B8CDC");
    private OnChangedListener mListener;

    public ThreeSwitchButton(Context context) {
        this(context, null);
    }

    public ThreeSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLabels = new String[]{context.getString(R.string.vw_week), context.getString(R.string.vw_month),
                context.getString(R.string.vw_quarter)};
        // scaledDensity makes this 14 sp, following the user's font size setting.
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        mListener = listener;
    }

    /**
     * Selects index (0 to 2) and reports it afterwards, also when it is already selected.
     */
    public void setChecked(final int index) {
        mChecked = index;
        invalidate();
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.OnChanged(ThreeSwitchButton.this, index);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a release selects. Returning true for every event keeps the ACTION_UP coming, and
        // the width check avoids dividing by zero.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // For example, with width 300, x = 150 gives 1.5, truncated to 1; x = 300 gives 3,
            // clamped to 2.
            int index = Math.max(0, Math.min(2, (int) (event.getX() * 3 / getWidth())));
            // Unlike a direct setChecked call, a tap on the segment already chosen reports
            // nothing.
            if (index != mChecked) {
                setChecked(index);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getResources().getDisplayMetrics().density;
        float w = getWidth() / 3f;
        float h = getHeight();
        float radius = h / 2f;
        // Insetting by the stroke width keeps the whole outline inside the view.
        mRect.set(stroke, stroke, getWidth() - stroke, h - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(mColor);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mRect.set(mChecked * w + stroke, stroke, (mChecked + 1) * w - stroke, h - stroke);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // ascent is negative and descent positive, so half their sum is the text's centre above
        // the baseline; subtracting it centres the labels vertically.
        float baseline = h / 2f - (fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < 3; i++) {
            mPaint.setColor(i == mChecked ? Color.WHITE : mColor);
            canvas.drawText(mLabels[i], w * i + w / 2f, baseline, mPaint);
        }
    }
}
