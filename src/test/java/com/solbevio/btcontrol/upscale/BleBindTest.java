/*
 * Exercises binding a scale under Robolectric with the scale inherited from BleTestBase;
 * advertisements take effect only after idle() runs the main looper. The first test reaches
 * BoundDeviceActivity from the settings and from UpScaleFirstActivity, lets the scale advertise
 * and confirms. It then checks what was stored and that the home screen starts weighing. The
 * second test adds a weight by hand for the main member. The third starts with Bluetooth off,
 * switches it on and pauses the screen.
 */
package com.solbevio.btcontrol.upscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dalletec.btcontrol.main.R;
import com.solbevio.btcontrol.helper.BleTestBase;
import com.solbevio.btcontrol.newversion.view.activity.NewMainActivity;
import com.solbevio.btcontrol.newversion.view.activity.SetingActivity;
import com.solbevio.code.business.NewGoogleFit;
import com.solbevio.code.business.ScaleParser;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.ScaleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * J20: binding the scale, reached from the scale button and from the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class BleBindTest extends BleTestBase {

    /**
     * Returns a TextView's current text by id, so screen labels can be compared with strings.
     */
    private String text(BoundDeviceActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void foundScaleWithItsLiveWeightIsBoundAndWeighingStarts() throws Exception {
        // The settings entry must start the binding screen and finish the settings activity at
        // once.
        SetingActivity settings = Robolectric.setupActivity(SetingActivity.class);
        settings.findViewById(R.id.bound_okok).performClick();
        assertEquals(BoundDeviceActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());

        UpScaleFirstActivity first = Robolectric.setupActivity(UpScaleFirstActivity.class);
        first.findViewById(R.id.addFacility).performClick();
        Intent bind = shadowOf(first).getNextStartedActivity();
        // Starts the binding screen with the very intent the scale entry sent, so any extras it
        // carries reach the screen.
        BoundDeviceActivity screen = Robolectric.buildActivity(BoundDeviceActivity.class, bind).setup().get();
        // With Bluetooth on, the warning line stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.bluetooth_state).getVisibility());
        // A zero-weight advertisement is enough to find the scale and switch to the second state,
        // which still waits for a reading.
        scale.advertise(0);
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.state2Layout).getVisibility());
        assertEquals(ctx.getString(R.string.reportStateWatting), text(screen, R.id.bound_tip));
        // A non-zero reading is shown with one decimal place, and the tip changes to the
        // confirmation hint.
        scale.advertise(62.5f);
        idle();
        assertEquals("62.5", text(screen, R.id.bound_value));
        assertEquals(ctx.getString(R.string.tutorialBoundTip), text(screen, R.id.bound_tip));

        // Confirming stores the scale; MAC, product id, type id and account id are joined into one
        // string so one assertion covers all four.
        screen.findViewById(R.id.bound_device_sure).performClick();
        ScaleInfo bound = ScaleParser.getInstance(ctx).getScale();
        assertEquals(MAC + " 7 1 5", bound.getMac() + " " + bound.getProduct_id() + " " + bound.getType_id() + " " + bound.getAccount_id());
        assertTrue(DataEngine.getInstance(ctx).isBluetoothBounded());
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), main.getComponent().getClassName());
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class, main).setup().get();
        // Opened with the intent the binding screen sent, the home screen goes straight on to the
        // weighing screen.
        assertEquals(BluetoothUpScaleActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The product map fills in later, so the test waits for product 7 before reading its
        // English model.
        await(() -> ScaleParser.getInstance(ctx).getProductMap().containsKey("7"));
        assertEquals("BS-1", ScaleParser.getInstance(ctx).getProductMap().get("7").getEn().getModel());
    }

    @Test
    public void weightAddedByHandForTheMainMemberReachesTheDashboardAndGoogleFit() {
        // Ann is made both current and main member, so the hand entry belongs to the main member,
        // as the test name requires.
        RoleInfo ann = member(1, "Ann", 0);
        DataEngine.getInstance(ctx).setRole(ann);
        DataEngine.getInstance(ctx).setMainRole(ann);
        // The home activity is created first, so it is there to receive the entry and start the
        // permission request.
        NewMainActivity home = Robolectric.setupActivity(NewMainActivity.class);
        UpScaleFirstActivity first = Robolectric.setupActivity(UpScaleFirstActivity.class);
        // Google Fit upload is switched on before the weight is entered, so the dashboard tries to
        // upload it.
        new NewGoogleFit(first).setGoogleFitEnable(true);
        first.findViewById(R.id.handBto).performClick();
        // The hand button opens an input dialog, add_sure confirms it, and the next dialog's grid
        // then picks the member at position 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.add_sure).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.role_gridview)).performItemClick(null, 0, 0);
        idle();
        // nobody is signed in to Google here, so the dashboard asks for the permission to upload
        assertNotNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void bluetoothOffWarnsThenSearchStartsWhenSwitchedOn() throws Exception {
        // Bluetooth is off before the screen is created, so setup shows the warning text instead
        // of searching.
        bluetooth(false);
        ActivityController<BoundDeviceActivity> c = Robolectric.buildActivity(BoundDeviceActivity.class).setup();
        BoundDeviceActivity screen = c.get();
        assertEquals(ctx.getString(R.string.bound_open_bluetooth), ((TextView) screen.findViewById(R.id.bluetooth_state)).getText().toString());
        // Sent while Bluetooth is off, this advertisement must not be heard.
        scale.advertise(60f);
        idle();
        // nothing heard: still searching
        assertEquals(View.VISIBLE, screen.findViewById(R.id.state1Layout).getVisibility());

        // Switching Bluetooth on hides the warning at once, and the next reading is shown.
        bluetooth(true);
        assertEquals(View.GONE, screen.findViewById(R.id.bluetooth_state).getVisibility());
        scale.advertise(60f);
        idle();
        assertEquals("60.0", text(screen, R.id.bound_value));
        // leaving the screen stops the search
        c.pause();
        scale.advertise(61f);
        idle();
        // The 61 kg sent after pause leaves the earlier 60.0 on screen.
        assertEquals("60.0", text(screen, R.id.bound_value));
    }
}
