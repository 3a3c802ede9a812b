package com.solbevio.view;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Touch gestures and clock steps shared by the widget tests. */
public final class VwTouch {
    private VwTouch() {
    }

    /** A drag by (dx, dy) in steps moves, stepMs apart in time; slow steps make no fling. */
    public static void drag(View v, float x, float y, float dx, float dy, int steps, long stepMs) {
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
