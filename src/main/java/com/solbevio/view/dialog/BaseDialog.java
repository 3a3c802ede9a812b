package com.solbevio.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dalletec.btcontrol.view_library.R;

/**
 * Holds an android.app.Dialog that subclasses fill (and may replace) in their constructors.
 * Building one shows nothing, so it may be created early and with any Context.
 */
public class BaseDialog {
    protected Context context;
    protected Dialog dialog;
    protected View.OnClickListener onClickListener;

    public BaseDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.mydialog);
    }

    protected void addView(View view) {
        dialog.setContentView(view);
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setOnClickListener(View.OnClickListener l) {
        this.onClickListener = l;
    }
}
