/*
 * Serves the consecutive integers from mMin to mMax as single-line TextViews; the value of a row
 * is mMin + position both in getItem and in the shown text. Gravity, highlight colours and the
 * upper bound can change later, and each setter calls notifyDataSetChanged so shown rows are
 * rebound. Recycled views keep their size and padding and only get new text, gravity and colour.
 */
package com.solbevio.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Items min..max of a WheelView, one TextView each holding the plain number. Position is value
 * minus min.
 */
public class WheelViewAdapter extends BaseAdapter {
    private final Context mContext;
    private final int mMin;
    private int mMax;
    private int mGravity = Gravity.CENTER;
    /**
     * -1 matches no position, so no row is highlighted until setTextColor is called.
     */
    private int mSelected = -1;
    private int mSelectedColor = Color.BLACK;
    private int mOtherColor = Color.GRAY;

    public WheelViewAdapter(Context context, int min, int max) {
        mContext = context;
        mMin = min;
        mMax = max;
    }

    @Override
    public int getCount() {
        // Both bounds are inclusive, e.g. min 1 and max 28 give 28 rows.
        return mMax - mMin + 1;
    }

    @Override
    public Object getItem(int position) {
        return mMin + position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = (TextView) convertView;
        if (text == null) {
            text = new TextView(mContext);
            float density = mContext.getResources().getDisplayMetrics().density;
            text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * density)));
            text.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            text.setSingleLine();
        }
        text.setText(String.valueOf(mMin + position));
        // The horizontal part comes from mGravity, and rows are always centred vertically.
        text.setGravity(mGravity | Gravity.CENTER_VERTICAL);
        text.setTextColor(position == mSelected ? mSelectedColor : mOtherColor);
        return text;
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
        notifyDataSetChanged();
    }

    public void setTextColor(int selectedPosition, int selectedColor, int otherColor) {
        mSelected = selectedPosition;
        mSelectedColor = selectedColor;
        mOtherColor = otherColor;
        notifyDataSetChanged();
    }

    /**
     * Sets a new upper bound, e.g. the days of the chosen month.
     */
    public void setDateRanger(int max) {
        // Shrinking the bound, e.g. from 31 to 28, drops positions 28 to 30; positions 0 to 27
        // keep values 1 to 28.
        mMax = max;
        notifyDataSetChanged();
    }
}
