package com.solbevio.view.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view. setTypeface(int) picks one of the app fonts: 1 the number font, 2 the
 * text font, anything else the default.
 */
public class CustomTextView extends TextView {
    private static Typeface sNumFont;
    private static Typeface sTextFont;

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
            if (sNumFont == null) {
                sNumFont = load("fonts/DINCond-Black.otf");
            }
            setTypeface(sNumFont);
        } else if (fontType == 2) {
            if (sTextFont == null) {
                sTextFont = load("fonts/DINCond-Medium.otf");
            }
            setTypeface(sTextFont);
        } else {
            setTypeface(Typeface.DEFAULT);
        }
    }

    private Typeface load(String asset) {
        try {
            return Typeface.createFromAsset(getContext().getAssets(), asset);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }
}
