/*
 * Dialog in the mydialog style that inflates its own layout and exposes the tip text and connect
 * text views as public fields, so outside code can reach them directly.
 */
package com.solbevio.btcontrol.newversion.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalletec.btcontrol.main.R;

public class NoWindowsDilog extends Dialog {
    public TextView tipTv, connect;

    public NoWindowsDilog(Context context) {
        super(context, R.style.mydialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dilog_no_window, null);
        initView(view);
        setContentView(view);
    }

    private void initView(View view) {
        tipTv = view.findViewById(R.id.tip_tv);
        connect = view.findViewById(R.id.connect_tv);
    }
}
