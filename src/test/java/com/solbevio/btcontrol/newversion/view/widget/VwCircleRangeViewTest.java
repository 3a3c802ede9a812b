/*
 * Checks that CircleRangeView's pointer settles on the BMI given to setValueWithAnim, and that
 * angleOf maps BMI 10 to 40 linearly onto a 240 degree arc starting at 150 degrees, with values
 * outside that range clamped to its ends.
 */
package com.solbevio.btcontrol.newversion.view.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.solbevio.btcontrol.newversion.utils.AngleUtils;
import com.solbevio.view.VwTouch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VwCircleRangeViewTest {

    @Test
    public void pointerMovesToTheBmiOnTheTenToFortyArc() {
        CircleRangeView view = new CircleRangeView(Robolectric.buildActivity(Activity.class).get());
        // VwTouch.settle() runs the animation to its end, so mShownBmi holds the final value and
        // not one in between.
        view.setValueWithAnim("22.0", AngleUtils.getAngle().subList(86, 140), 2, "65.0", "Weight(kg)", "53", "69");
        VwTouch.settle();
        assertEquals(22f, view.mShownBmi, 0.001f);
        // 12 of the 30 BMI points of a 240 degree arc that starts at 150 degrees.
        assertEquals(246f, CircleRangeView.angleOf(view.mShownBmi), 0.01f);

        // Values off the scale pin to its ends.
        view.setValueWithAnim("45.3", AngleUtils.getAngle().subList(140, 301), 3, "120.0", "Weight(kg)", "53", "69");
        VwTouch.settle();
        assertEquals(40f, view.mShownBmi, 0.001f);
        // 45.3 is pinned to 40, the end of the arc: 150 + 30 * 8 = 390 degrees.
        assertEquals(390f, CircleRangeView.angleOf(view.mShownBmi), 0.01f);
        view.setValueWithAnim("0.0", AngleUtils.getAngle().subList(0, 86), 1, "0.0", "Weight(kg)", "53", "69");
        VwTouch.settle();
        // 0.0 is pinned to 10, the start of the arc at 150 degrees.
        assertEquals(150f, CircleRangeView.angleOf(view.mShownBmi), 0.01f);
    }
}
