package com.solbevio.view.dialog;

import android.app.Dialog;
import android.content.Context;

import com.dalletec.btcontrol.view_library.R;

/**
 * Modal "loading" spinner. Outside taps do not close it; its owner calls dismiss().
 */
public class LoadDialog extends Dialog {

    public LoadDialog(Context context) {
        super(context, R.style.mydialog);
        setContentView(R.layout.dialog_load);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Returns a new dialog without showing it; callers show it before each request.
     */
    public static LoadDialog getShowDialog(Context context) {
        return new LoadDialog(context);
    }
}
