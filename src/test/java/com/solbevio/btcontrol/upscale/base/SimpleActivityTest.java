/*
 * Checks that SimpleActivity.onFinish, called with null, finishes the activity and sets the
 * pending transition to slide_left_in for entering and slide_right_out for leaving.
 */
package com.solbevio.btcontrol.upscale.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dalletec.btcontrol.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleActivityTest {

    @Test
    public void onFinishClosesWithTheBackSlide() {
        SimpleActivity activity = Robolectric.buildActivity(SimpleActivity.class).setup().get();
        // The argument is null, so onFinish must work without it.
        activity.onFinish(null);
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.slide_left_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_right_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }
}
