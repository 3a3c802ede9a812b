package com.solbevio.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalletec.btcontrol.view_library.R;
import com.solbevio.code.engine.DataEngine;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Pop-up of CustomBarChart showing the value of the bar under the finger, formatted for the
 * current measurement: weight and bone in the weight unit, BMI bare, metabolism in its unit,
 * the rest in %.
 */
public class ChartMarkerView extends RelativeLayout {
    private final TextView mContent;
    private final String mUnit;
    private int mItemType;

    public ChartMarkerView(Context context, int layoutResource, String unit) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        mContent = findViewById(R.id.tvContent);
        mUnit = unit;
    }

    public void setCurItem(int itemType) {
        mItemType = itemType;
    }

    /**
     * Shows value and lays the marker out at its own size, ready to be drawn.
     */
    void refreshContent(float value) {
        String text;
        if (mItemType == 0 || mItemType == 5) {
            text = DataEngine.getInstance(getContext()).getWeightExchangeValue(value, "", (byte) 1) + mUnit;
        } else {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            text = new DecimalFormat("##0.0", symbols).format(value);
            if (mItemType == 7) {
                text += getContext().getString(R.string.metabolismUnit);
            } else if (mItemType != 1) {
                text += "%";
            }
        }
        mContent.setText(text);
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
