/*
 * Drives two timers on Robolectric's paused main looper, moving virtual time forward with
 * ShadowLooper.idleMainLooper so delayed messages run without real waiting. One test follows
 * VerifyCodeBusiness counting a TextView's number down once per second while it is not clickable,
 * then restoring a clickable label. The other checks that DelayTimer delivers its Handler message
 * once, timed from the latest check call, and not at all after cancel.
 */
package com.solbevio.code.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BusinessTimerTest {

    @Test
    public void verifyCodeButtonCountsDownThenComesBack() {
        TextView button = new TextView(RuntimeEnvironment.getApplication());
        button.setText("180");
        new VerifyCodeBusiness(RuntimeEnvironment.getApplication(), button).startTimer();
        assertFalse(button.isClickable());
        // After one virtual second the text drops by one: 180 becomes 179.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("179", button.getText().toString());
        // 1 + 170 = 171 seconds in total leave 180 - 171 = 9, and the view stays unclickable.
        ShadowLooper.idleMainLooper(170, TimeUnit.SECONDS);
        assertEquals("9", button.getText().toString());
        assertFalse(button.isClickable());
        // Ten more seconds take the count past zero, so the view is clickable again and shows the
        // label instead of a number.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(button.isClickable());
        assertEquals("Get code", button.getText().toString());
    }

    @Test
    public void delayTimerFiresOnceAfterTheLastArmingAndNotWhenCancelled() {
        AtomicInteger fired = new AtomicInteger();
        DelayTimer timer = new DelayTimer(new Handler(Looper.getMainLooper(), msg -> {
            fired.incrementAndGet();
            return true;
        }));
        timer.check(10_000);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // Arming again at 6 s restarts the 10 s delay, so the due time moves from 10 s to 16 s and
        // nothing has fired at 12 s.
        timer.check(10_000);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(0, fired.get());
        // At 17 s the restarted delay has passed, so the message arrives exactly once.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, fired.get());
        timer.check(10_000);
        // Cancelling right after arming removes the pending message, so 20 more seconds add no
        // delivery.
        timer.cancel();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(1, fired.get());
    }
}
