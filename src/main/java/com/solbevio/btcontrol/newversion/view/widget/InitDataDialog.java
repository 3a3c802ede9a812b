/*
 * Non-cancelable dialog with a progress bar and a text line, both updated together by setPercent.
 */
package com.solbevio.btcontrol.newversion.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalletec.btcontrol.main.R;

/**
 * Modal progress of the first full data download. Back does not close it; its owner does.
 */
public class InitDataDialog extends Dialog {
    private ProgressBar progress;
    private TextView percentText;

    public InitDataDialog(Context context) {
        super(context, R.style.mydialog);
        setContentView(R.layout.dialog_init_data);
        setCancelable(false);
        progress = findViewById(R.id.init_data_progress);
        percentText = findViewById(R.id.init_data_text);
    }

    public void setPercent(int percent) {
        // One value drives both views: 40 sets the bar's progress to 40 and is passed as the
        // format argument of vd_init_data.
        progress.setProgress(percent);
        percentText.setText(getContext().getString(R.string.vd_init_data, percent));
    }
}
