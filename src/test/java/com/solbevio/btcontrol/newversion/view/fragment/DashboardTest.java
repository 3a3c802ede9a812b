/*
 * Tests the dashboard end to end with the DashScreens helpers and the test server. It covers the
 * first history download failing and succeeding, the header and the paged list in pounds,
 * expanding rows, and switching members with the population weights that follow. It also covers
 * entering a weight by hand in kilograms and stones, with the upload and Google Fit, reloading on
 * a broadcast, handing a measurement to Google Fit once after the screen is reopened, swipe
 * deletion here and on the server, and giving waiting readings to members. Each test calls
 * logIn(), seeds data, then open().
 */
package com.solbevio.btcontrol.newversion.view.fragment;

import static com.solbevio.code.engine.DbDataEngineTest.rows;
import static com.solbevio.view.VwTouch.drag;
import static com.solbevio.view.VwTouch.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletec.btcontrol.main.R;
import com.solbevio.btcontrol.activity.report.WeightMatchingActivity;
import com.solbevio.btcontrol.newversion.config.Config;
import com.solbevio.btcontrol.newversion.utils.Account;
import com.solbevio.btcontrol.newversion.utils.SharedPreferencesUnit;
import com.solbevio.btcontrol.newversion.view.activity.NewMainActivity;
import com.solbevio.btcontrol.newversion.view.widget.InitDataDialog;
import com.solbevio.code.business.NewGoogleFit;
import com.solbevio.code.db.RoleDBUtil;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.db.WeightTmpDB;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.mode.RoleDataInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The dashboard (J11-J15, J19): history download, the header and paged list, switching member,
 * adding and deleting a weight, giving waiting scale readings to members.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends DashScreens {

    @Test
    public void firstOpeningDownloadsEveryMembersHistoryThenListsIt() throws Exception {
        // Leaving the history marked as not loaded makes open() start the download.
        logIn(false);
        server.addRecord(ann, "2024-06-01 07:00:00", 61f);
        server.addRecord(ann, "2024-06-02 07:00:00", 60.5f);
        // refused by the server: the download fails with a message
        server.expireTokens();
        open();
        // Waits until the failure toast has appeared.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(ctx.getString(R.string.homeInitDataError), ShadowToast.getTextOfLatestToast());
        assertFalse(Account.getInstance(ctx).isCurrentAccountDataLoaded());

        // Bob has no records: his answer must still close the progress dialog
        login("ann@mail.example", "secret1");
        open();
        assertTrue(ShadowDialog.getLatestDialog() instanceof InitDataDialog);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Account.getInstance(ctx).isCurrentAccountDataLoaded());
        // Newest first: 60.5 kg from 06-02 comes before 61.0 kg from 06-01.
        assertEquals(Arrays.asList("60.5kg", "61.0kg"), weights());
    }

    @Test
    public void headerAndPagedListInTheChosenUnitWithRowsExpandingToMetrics() throws Exception {
        logIn(true);
        // Twelve records on June 1 to 12 weigh 60.1 to 61.2 kg. Only the 12th has body fat. Ids 1
        // to 12 mark them as uploaded.
        for (int i = 1; i <= 12; i++) record(ann, String.format("2024-06-%02d 07:00:00", i), 60 + i / 10f, i == 12 ? 22 : 0, i);
        DataEngine.getInstance(ctx).setWeightUnit(1401);
        open();
        assertEquals("Ann", text(dash(), R.id.item_dynamic_title_name));
        // The header shows the newest record: BMI 21.2 from 61.2 kg, and the fixed metabolism of
        // 1500 that record() gives to fat records.
        assertEquals("21.2", text(row(0), R.id.bmi_value_tv));
        assertEquals("1500.0", text(row(0), R.id.bmr_value_tv));
        // Only the first page of 10 records is listed at first.
        assertEquals(10, weights().size());
        // 61.2 kg × 2.2046 ≈ 134.92, shown as 134.9lb.
        assertEquals("134.9lb", weights().get(0));
        // scrolled to the end, the next page comes
        list().scrollToPosition(0);
        settle();
        // Scrolling 5000 px reaches the end, which loads the next page.
        list().scrollBy(0, 5000);
        settle();
        // Entries 10 and 11 are 60.2 kg and 60.1 kg, which are 132.72 lb and 132.50 lb.
        assertEquals(Arrays.asList("132.7lb", "132.5lb"), weights().subList(10, 12));

        row(1).performClick();
        RecyclerView grid = row(2).findViewById(R.id.item_history_data_child_list);
        // The record with body fat expands to 12 metric cells. The weight cell carries the unit in
        // its name and shows a standard bar.
        assertEquals(12, grid.getAdapter().getItemCount());
        View weight = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(ctx.getString(R.string.reportWeight, "lb") + "=134.9", text(weight, R.id.item_history_data_child_name)
                + "=" + text(weight, R.id.item_history_data_child_value));
        assertEquals(View.VISIBLE, weight.findViewById(R.id.item_history_data_child_standard).getVisibility());
        // a record without body fat shows weight and BMI only; opening it closes the other
        row(3).performClick();
        assertEquals(2, ((RecyclerView) row(3).findViewById(R.id.item_history_data_child_list)).getAdapter().getItemCount());
        // Twelve records plus the one expanded row make 13, because only one row stays open. The 2
        // removes the header and the last position.
        assertEquals(13, list().getAdapter().getItemCount() - 2);
    }

    @Test
    public void switchingMemberShowsTheirHistoryOrAnEmptyHeader() throws Exception {
        int cy = 0;
        logIn(true);
        record(ann, "2024-06-01 07:00:00", 61f, 0, 1);
        record(bob, "2024-06-01 08:00:00", 80f, 0, 2);
        open();
        // The header's head picture opens the member grid, and position 1 is Bob.
        dash().findViewById(R.id.item_dynamic_title_head).performClick();
        pickMember(1);
        assertEquals("Bob", text(dash(), R.id.item_dynamic_title_name));
        assertEquals(Collections.singletonList("80.0kg"), weights());
        assertEquals(bob, DataEngine.getInstance(ctx).getCurRole().getId());
        // the weights of people of Bob's height come for his detail pages
        await(() -> !SharedPreferencesUnit.getInstance(ctx).get("" + bob).isEmpty());
        // in fives from 28 kg (BMI 10 at 170 cm), each marked by its heaviest; the last holds 113 to 115
        List<Float> groups = Config.weightValue;
        assertEquals(Arrays.asList(32f, 37f, 115f), Arrays.asList(groups.get(0), groups.get(1), groups.get(groups.size() - 1)));

        // After Bob's records are removed, picking him again reloads an empty list and a header
        // BMI of 0.0.
        RoleDataDBUtil.getInstance(ctx).removeRoleDataByRoleId(bob);
        dash().findViewById(R.id.item_dynamic_title_head).performClick();
        pickMember(1);
        assertEquals(Collections.emptyList(), weights());
        assertEquals("0.0", text(row(0), R.id.bmi_value_tv));
    }

    @Test
    public void aWeightEnteredByHandIsStoredForThePickedMemberAndUploaded() throws Exception {
        logIn(true);
        record(ann, "2024-06-01 07:00:00", 61.2f, 0, 1);
        open();
        new NewGoogleFit(home).setGoogleFitEnable(true);
        // the ruler starts at the last weight; the member is picked after
        dash().findViewById(R.id.item_dynamic_title_history).performClick();
        // Confirming the ruler at once keeps the starting value, Ann's last 61.2 kg, which is then
        // stored for Bob.
        ShadowDialog.getLatestDialog().findViewById(R.id.add_sure).performClick();
        pickMember(1);
        assertEquals("Bob", text(dash(), R.id.item_dynamic_title_name));
        assertEquals(Collections.singletonList("61.2kg"), weights());
        // A nonzero local id shows that the upload finished. It must equal the id the server gave
        // the record.
        await(() -> RoleDataDBUtil.getInstance(ctx).findLastRoleDataByRoleId(bob).getId() != 0);
        assertEquals(RoleDataDBUtil.getInstance(ctx).findLastRoleDataByRoleId(bob).getId(),
                server.records(bob).get(0).get("id").getAsLong());
        // The weight is also written to the day table.
        assertEquals(Collections.singletonList("61.2"), rows(ctx, "select weight from cs_role_data_day where role_id=?", "" + bob));
        // Bob is not the main member: nothing goes to Google Fit
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        // in stones the st:lb wheels are used (9 st 8 lb from Bob's 61.2 kg); Ann is the main
        // member, so Google Fit is asked
        DataEngine.getInstance(ctx).setWeightUnit(1403);
        // In stones the entry opens as a popup window rather than a dialog. Its OK button keeps
        // the preset wheel values.
        dash().findViewById(R.id.item_dynamic_title_history).performClick();
        shadowOf((android.app.Application) ctx).getLatestPopupWindow()
                .getContentView().findViewById(R.id.height_select_button_ok).performClick();
        pickMember(0);
        // The new entry of 9 st 8 lb sits above Ann's older 61.2 kg. That older weight shows as
        // 9:8.9, since 134.92 lb − 9 × 14 = 8.92.
        assertEquals(Arrays.asList("9:8.0st:lb", "9:8.9st:lb"), weights());
        assertTrue(shadowOf(home).getNextStartedActivityForResult() != null);
    }

    @Test
    public void afterAddingForAnotherMemberTheListReloadsThatMember() throws Exception {
        logIn(true);
        record(ann, "2024-06-01 07:00:00", 61f, 0, 1);
        record(bob, "2024-06-01 08:00:00", 80f, 0, 2);
        open();
        dash().findViewById(R.id.item_dynamic_title_history).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_sure).performClick();
        pickMember(1);
        // records brought by the cloud sync reload the list
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("ACTION_ADD"));
        idle();
        // After Bob is picked, the broadcast reload must show his 80 kg record.
        assertTrue(weights().contains("80.0kg"));
    }

    @Test
    public void aMeasurementAfterTheMainScreenWasClosedAndOpenedAgainGoesToGoogleFitOnce() throws Exception {
        logIn(true);
        // A first main screen turns Google Fit on and is destroyed before home is opened.
        ActivityController<NewMainActivity> closed = Robolectric.buildActivity(NewMainActivity.class).setup();
        new NewGoogleFit(closed.get()).setGoogleFitEnable(true);
        closed.pause().stop().destroy();
        open();
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("ACTION_DATA_FINSH")
                .putExtra("CURE_INFO", RoleDBUtil.getInstance(ctx).findRoleById(ann))
                .putExtra("CURE_DATA", record(ann, "2024-06-01 07:00:00", 61f, 0, 0)));
        idle();
        assertTrue(shadowOf(home).getNextStartedActivityForResult() != null);
        // The second poll comes back empty, so home started exactly one request for the
        // measurement.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void swipingARowAndTappingDeleteRemovesItHereAndOnTheServer() throws Exception {
        logIn(true);
        long id = server.addRecord(ann, "2024-06-01 07:00:00", 61f);
        // The 06-01 record carries the server's id. The 06-02 record, with id 0, exists only on
        // the phone.
        record(ann, "2024-06-01 07:00:00", 61f, 0, id);
        record(ann, "2024-06-02 07:00:00", 60f, 0, 0);
        open();
        // not uploaded yet: it goes from this phone only
        delete(1);
        // Deleting row 1, the newer record that was never uploaded, removes its database row
        // entirely.
        assertEquals(Collections.singletonList("61.0kg"), weights());
        assertEquals(Collections.singletonList("2024-06-01 07:00:00|0"), rows(ctx, "select weight_time,isdelete from cs_role_data"));
        delete(1);
        assertEquals(Collections.emptyList(), weights());
        // The uploaded record stays in the table with isdelete set to 1, and the test waits for
        // the server to drop it.
        assertEquals(Collections.singletonList("2024-06-01 07:00:00|1"), rows(ctx, "select weight_time,isdelete from cs_role_data"));
        await(() -> server.records(ann).isEmpty());
        assertTrue(server.records(ann).isEmpty());
    }

    private void delete(int position) {
        View row = row(position);
        // Drags the row 100 px left, far enough to open it fully, then taps the delete button that
        // is revealed.
        drag(row, 250, 20, -100, 0, 20, 50);
        settle();
        row.findViewById(R.id.item_swipe_delete).performClick();
        idle();
    }

    @Test
    public void waitingScaleReadingsAreGivenToMembersFromTheHeader() throws Exception {
        logIn(true);
        shadowOf(((BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // Waiting readings go into WeightTmpDB with no member set.
        waiting("2024-06-03 07:00:00", 63f);
        waiting("2024-06-04 07:00:00", 80f);
        open();
        View match = row(0).findViewById(R.id.matchText);
        assertEquals(View.VISIBLE, match.getVisibility());
        match.performClick();
        // Peeking keeps the intent queued. It is reused later to build the matching screen and to
        // deliver results to home.
        Intent intent = shadowOf(home).peekNextStartedActivityForResult().intent;
        // backing out of it leaves Google Fit on
        new NewGoogleFit(home).setGoogleFitEnable(true);
        shadowOf(home).receiveResult(intent, Activity.RESULT_CANCELED, null);
        // Cancelling the matching screen must leave Google Fit as it was set just before.
        assertTrue(new NewGoogleFit(home).isGoogleFitEnable());
        new NewGoogleFit(home).setGoogleFitEnable(false);
        match.performClick();
        // The matching screen is built by hand from the captured intent, because starting an
        // activity in this test does not create it.
        Activity matching = Robolectric.buildActivity(WeightMatchingActivity.class, intent).setup().get();
        ListView readings = matching.findViewById(R.id.weight_matching_lv);
        assertEquals(2, readings.getAdapter().getCount());
        // The readings are listed newest first, so 80 kg from 06-04 is at position 0.
        assertEquals("2024-06-04 07:00:00    80.0kg", readings.getAdapter().getItem(0));
        readings.performItemClick(null, 0, 0);
        pickMember(1);
        // After the 80 kg reading goes to Bob, the 63 kg reading moves up to position 0 and goes
        // to Ann. With nothing left, the screen finishes with RESULT_OK and an empty WeightTmpDB.
        readings.performItemClick(null, 0, 0);
        pickMember(0);
        assertTrue(matching.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(matching).getResultCode());
        assertEquals(0, WeightTmpDB.getInstance(ctx).getCount(account));
        assertEquals(80f, RoleDataDBUtil.getInstance(ctx).findLastRoleDataByRoleId(bob).getWeight(), 0f);

        // The OK result makes home reload Ann's list, now showing her 63 kg reading and hiding the
        // match text.
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(Collections.singletonList("63.0kg"), weights());
        assertEquals(View.GONE, row(0).findViewById(R.id.matchText).getVisibility());
    }

    /**
     * Builds a reading with an account, a time and a weight but no member, and adds it to
     * WeightTmpDB, the table the matching screen lists.
     */
    private void waiting(String time, float weight) {
        RoleDataInfo r = new RoleDataInfo();
        r.setAccount_id(account);
        r.setWeight_time(time);
        r.setWeight(weight);
        WeightTmpDB.getInstance(ctx).add(r);
    }
}
