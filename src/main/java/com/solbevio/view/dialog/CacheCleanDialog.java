/*
 * Shows a spinner layout in a popup sized to its content, and start() posts a dismiss to the main
 * looper 1500 ms later. start() does not show the popup itself; the caller shows it through the
 * PopupWindow methods, and the posted dismiss is never cancelled.
 */
package com.solbevio.view.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dalletec.btcontrol.view_library.R;

/**
 * Centred "clearing cache" spinner. start() closes it after a short delay, since its caller
 * keeps no handle.
 */
public class CacheCleanDialog extends BasePopudialog {
    /**
     * Delay in milliseconds between start() and the posted dismiss.
     */
    private static final long SHOW_TIME = 1500;

    public CacheCleanDialog(Context context) {
        super(context);
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_cache_clean, null));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void start() {
        // A Handler on the main looper runs the dismiss on the UI thread, whichever thread calls
        // start().
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, SHOW_TIME);
    }
}
