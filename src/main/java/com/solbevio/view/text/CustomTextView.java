package com.solbevio.view.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solbevio.view.utils.FontUtils;

/**
 * The app's text view. setTypeface(int) picks one of the app fonts: 1 the number font, 2 the
 * text font, anything else the default.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTypeface(int fontType) {
        if (fontType == 1) {
            FontUtils.setNumTypeFace(getContext(), this);
        } else if (fontType == 2) {
            FontUtils.setTextTypeFace(getContext(), this);
        } else {
            setTypeface(Typeface.DEFAULT);
        }
    }
}
