package com.solbevio.code.business;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.dalletec.btcontrol.code.R;

/**
 * Counts the "get code" button down from 180 s, one tick a second, then makes it clickable again.
 */
public class VerifyCodeBusiness {

    public static final long COUNT_DOWN_MILLIS = 180 * 1000L;
    private final Context context;
    private final TextView button;

    public VerifyCodeBusiness(Context context, TextView button) {
        this.context = context;
        this.button = button;
    }

    public void startTimer() {
        button.setClickable(false);
        new CountDownTimer(COUNT_DOWN_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so the first tick shows 180 and the last one 1.
                button.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                button.setText(context.getString(R.string.util_get_code));
                button.setClickable(true);
            }
        }.start();
    }
}
