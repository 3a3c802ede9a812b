/*
 * Extends EditText with the three standard view constructors, each passing straight to the
 * superclass, so it can be declared in layouts like a plain EditText.
 */
package com.solbevio.view.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's input field.
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
