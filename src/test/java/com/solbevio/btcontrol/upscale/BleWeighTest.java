/*
 * Tests weighing in BluetoothUpScaleActivity against the scale of BleTestBase. Each test binds a
 * scale, adds members, opens the screen through weighing(), and drives the scale with advertise,
 * weigh and sleep, running the main looper in between. Results are read from the commands written
 * to the scale, from stored member data and from the ACTION_DATA_FINSH local broadcasts that
 * weighing() collects into finished. Timed steps, the one second before a locked reading is sent
 * and the ten seconds before the match dialog picks a member, are reached by moving the looper's
 * clock with seconds().
 */
package com.solbevio.btcontrol.upscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalletec.btcontrol.main.R;
import com.solbevio.btcontrol.activity.family.RoleAddActivity;
import com.solbevio.btcontrol.helper.BleTestBase;
import com.solbevio.btcontrol.upscale.widget.MatchRoleDialog;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.db.WeightTmpDB;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import scalestub.StandInScale;

/**
 * J21: weighing on the bound scale with BluetoothUpScaleActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class BleWeighTest extends BleTestBase {

    /**
     * Holds every ACTION_DATA_FINSH intent received; JUnit makes a new test instance per test, so
     * the count starts at zero each time.
     */
    private final List<Intent> finished = new ArrayList<>();

    /**
     * The receiver is registered before the activity is built, so no broadcast the screen sends
     * while it runs is missed.
     */
    private BluetoothUpScaleActivity weighing() {
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished.add(intent);
            }
        }, new IntentFilter("ACTION_DATA_FINSH"));
        return Robolectric.buildActivity(BluetoothUpScaleActivity.class).setup().get();
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * The weight of the member's latest stored record, or 0 when there is none, so a missing
     * record and a zero weight read the same.
     */
    private float last(int roleId) {
        RoleDataInfo data = RoleDataDBUtil.getInstance(ctx).findLastRoleDataByRoleId(roleId);
        return data == null ? 0 : data.getWeight();
    }

    /**
     * Moves the main looper's clock forward s seconds and runs every message falling due in that
     * time.
     */
    private static void seconds(int s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    @Test
    public void lockedReadingIsStoredForTheMemberAndSentToTheDashboard() {
        bound(1);
        DataEngine.getInstance(ctx).setRole(member(1, "Ann", 60));
        member(2, "Bob", 80);
        // A record already held by the scale, which the screen must pull and keep in WeightTmpDB,
        // as the count check below shows.
        scale.stored.add(new double[]{58.2, 480, 1700000000});
        BluetoothUpScaleActivity screen = weighing();
        assertEquals(View.VISIBLE, visibility(screen, R.id.state1Layout));
        scale.advertise(0);
        idle();
        assertTrue(scale.isConnected());
        assertEquals(View.VISIBLE, visibility(screen, R.id.state2Layout));
        // clock, Ann's profile (165 cm, last 60.0 kg), then the stored records, kept for matching
        assertEquals(3, scale.commands.size());
        // The second command is the profile; its first five bytes are compared as signed Java
        // bytes.
        assertEquals("0 -15 5 1 -91", scale.commands.get(1)[0] + " " + scale.commands.get(1)[1] + " "
                + scale.commands.get(1)[2] + " " + scale.commands.get(1)[3] + " " + scale.commands.get(1)[4]);
        // Bytes 6 and 7 hold the last weight in tenths of a kilogram, high byte first: 60.0 kg
        // gives 600.
        assertEquals(600, (scale.commands.get(1)[6] & 0xff) << 8 | scale.commands.get(1)[7] & 0xff);
        assertEquals(1, WeightTmpDB.getInstance(ctx).getCount(ACCOUNT));

        // A locked reading appears on screen at once, but its broadcast waits one second.
        scale.weigh(61, 500);
        idle();
        assertEquals("61.0", ((TextView) screen.findViewById(R.id.state2Value)).getText().toString());
        assertTrue(finished.isEmpty());
        seconds(1);
        assertEquals(1, finished.size());
        // The broadcast carries the member as CURE_INFO and the record as CURE_DATA; getAxunge()
        // must be positive, so the record holds more than the raw weight.
        assertEquals(1, ((RoleInfo) finished.get(0).getSerializableExtra("CURE_INFO")).getId());
        RoleDataInfo data = (RoleDataInfo) finished.get(0).getSerializableExtra("CURE_DATA");
        assertEquals(61f, data.getWeight(), 0.001);
        assertTrue(data.getAxunge() > 0);
        assertEquals(61f, last(1), 0.001);
        // Once the result is sent the screen finishes.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void severalPossibleOwnersAreAskedAndTheClosestIsPickedAfterTenSeconds() {
        bound(1);
        DataEngine.getInstance(ctx).setRole(member(1, "Ann", 60));
        // Cid's last 61.5 kg and Ann's 60 kg both lie close to 61, so a 61 kg reading has two
        // possible owners and the match dialog is shown.
        member(3, "Cid", 61.5f);
        BluetoothUpScaleActivity screen = weighing();
        scale.advertise(0);
        idle();
        scale.weigh(61, 500);
        idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // nobody chosen: when the scale sleeps the reading waits in WeightTmpDB
        ask.findViewById(R.id.match_cancel).performClick();
        // After the dialog is cancelled, the scale going to sleep stores the reading in
        // WeightTmpDB and puts the screen back to searching.
        scale.sleep();
        idle();
        assertEquals(1, WeightTmpDB.getInstance(ctx).getCount(ACCOUNT));
        assertEquals(View.VISIBLE, visibility(screen, R.id.state1Layout));

        scale.advertise(0);
        idle();
        scale.weigh(61, 500);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Ten seconds with the dialog open picks the member closest to 61: Cid, 0.5 away, wins
        // over Ann, 1.0 away.
        seconds(10);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, DataEngine.getInstance(ctx).getCurRole().getId());
        // The last command is Cid's profile: 61.5 kg gives 615 in bytes 6 and 7.
        byte[] profile = scale.commands.get(scale.commands.size() - 1);
        assertEquals(615, (profile[6] & 0xff) << 8 | profile[7] & 0xff);
        // One more second sends the result; only Cid's record changes, Ann keeps 60 kg, and one
        // broadcast arrives.
        seconds(1);
        assertEquals(61f, last(3), 0.001);
        assertEquals(60f, last(1), 0.001);
        assertEquals(1, finished.size());
    }

    @Test
    public void matchDialogResetWithANewReadingAndMembersMatchesAmongThem() {
        // The dialog is built for a 61 kg reading with only Ann, then reset() gives it a 79 kg
        // reading with only Bob; getRole() must then return Bob (id 2), so matching uses the new
        // members only.
        RoleDataInfo first = new RoleDataInfo(), second = new RoleDataInfo();
        first.setWeight(61);
        second.setWeight(79);
        List<RoleInfo> ann = new ArrayList<>(), bob = new ArrayList<>();
        ann.add(member(1, "Ann", 60));
        bob.add(member(2, "Bob", 80));
        MatchRoleDialog dialog = new MatchRoleDialog(Robolectric.setupActivity(Activity.class), first, ann, false);
        dialog.reset(second, bob);
        assertEquals(2, dialog.getRole().getId());
    }

    @Test
    public void unmatchedReadingGoesToAMemberAddedFromTheDialog() throws Exception {
        // bound(2) and a scale built with 7 and 2 replace the inherited setup; with them the user
        // name view starts hidden.
        bound(2);
        scale = new StandInScale(ctx, MAC, "Scale", 7, 2);
        DataEngine.getInstance(ctx).setRole(member(1, "Ann", 60));
        member(2, "Bob", 80);
        BluetoothUpScaleActivity screen = weighing();
        assertEquals(View.GONE, visibility(screen, R.id.user_name));
        scale.advertise(0);
        idle();
        // 45 kg is far from Ann's 60 and Bob's 80, and the test waits until the match dialog
        // shows.
        scale.weigh(45, 0);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.match_role_gridview);
        // Three grid entries: the two members and a last entry at position 2, which starts
        // RoleAddActivity with isMatch true.
        assertEquals(3, grid.getCount());
        grid.performItemClick(null, 2, 2);
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(RoleAddActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("isMatch", false));

        RoleInfo dan = member(4, "Dan", 0);
        // Commands are counted before the result arrives, so the three profiles written
        // afterwards, for Ann, Bob and Dan, can be checked.
        int written = scale.commands.size();
        // Returning Dan from RoleAddActivity gives him the waiting 45 kg reading.
        shadowOf(screen).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra(RoleInfo.ROLE_KEY, dan));
        idle();
        assertEquals(45f, last(4), 0.001);
        // every member's profile goes to the scale
        assertEquals(written + 3, scale.commands.size());
        seconds(1);
        // After one second the broadcast names Dan, id 4.
        assertEquals(4, ((RoleInfo) finished.get(0).getSerializableExtra("CURE_INFO")).getId());
    }

    @Test
    public void noScaleTimesOutAndBluetoothOffAsksToSwitchItOn() {
        bound(1);
        DataEngine.getInstance(ctx).setRole(member(1, "Ann", 60));
        BluetoothUpScaleActivity screen = weighing();
        // what the countdown sends after 60 s without a scale
        screen.timeHandler.sendEmptyMessage(1);
        idle();
        // The timeout shows the third state, and a scale that advertises now is not connected.
        assertEquals(View.VISIBLE, visibility(screen, R.id.state3Layout));
        scale.advertise(0);
        idle();
        assertFalse(scale.isConnected());

        // Trying again returns to searching, and the next advertisement connects.
        screen.findViewById(R.id.state3AgainBto).performClick();
        assertEquals(View.VISIBLE, visibility(screen, R.id.state1Layout));
        scale.advertise(0);
        idle();
        assertTrue(scale.isConnected());

        // Turning Bluetooth off drops the connection, goes back to searching and shows the
        // switch-on text.
        bluetooth(false);
        assertFalse(scale.isConnected());
        assertEquals(View.VISIBLE, visibility(screen, R.id.state1Layout));
        assertEquals(ctx.getString(R.string.bound_open_bluetooth), ((TextView) screen.findViewById(R.id.bluetoothState)).getText().toString());
        screen.finish();
    }
}
