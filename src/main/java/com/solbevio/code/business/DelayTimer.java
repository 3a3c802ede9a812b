package com.solbevio.code.business;

import android.os.Handler;

/**
 * Sends one empty message to the handler after a delay; arming again restarts the delay.
 */
public class DelayTimer {

    public static final int WHAT = 0x4454;
    private final Handler handler;

    public DelayTimer(Handler handler) {
        this.handler = handler;
    }

    public void check(long delayMillis) {
        handler.removeMessages(WHAT);
        handler.sendEmptyMessageDelayed(WHAT, delayMillis);
    }

    public void cancel() {
        handler.removeMessages(WHAT);
    }
}
