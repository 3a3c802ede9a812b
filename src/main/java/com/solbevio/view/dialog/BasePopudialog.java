package com.solbevio.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.solbevio.code.listener.OnChangedListener;

/**
 * Popup base: focusable, with a background so that back and outside taps close it. Subclasses
 * set their own content, size and animation.
 */
public class BasePopudialog extends PopupWindow {
    protected View.OnClickListener onClickListener;
    protected OnChangedListener onChangedListener;

    public BasePopudialog(Context context) {
        super(context);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnClickListener(View.OnClickListener l) {
        this.onClickListener = l;
    }

    public void seOnChangedListener(OnChangedListener onChangedListener) {
        this.onChangedListener = onChangedListener;
    }
}
