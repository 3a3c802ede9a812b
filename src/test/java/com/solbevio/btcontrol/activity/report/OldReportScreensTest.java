/*
 * Starts the report, detail and history screens with the intent extras they read, against records
 * placed in the local database and on the server. Each test logs in with one member, Ann, in the
 * @Before method, and record builds RoleDataInfo objects for her with times made by ago. The
 * report test follows one record into the detail pager, pages to an older record fetched from the
 * server, and deletes a record. The swipe test sends raw touch events, and the history test loads
 * server records into an empty local list and adds a weight.
 */
package com.solbevio.btcontrol.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalletec.btcontrol.en.StartupScreens;
import com.dalletec.btcontrol.main.R;
import com.solbevio.btcontrol.adapter.holder.DynamicHeadViewHolder;
import com.solbevio.btcontrol.fragment.dynamic.DetailThinWeightFragment;
import com.solbevio.btcontrol.fragment.dynamic.DetailWaterFragment;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.ScreenUtils;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.RoleDataInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * The report screens of the other version (D2-D4): report of one record, its detail pager and the
 * paged history, each started by an Intent with the extras its code reads.
 */
@RunWith(RobolectricTestRunner.class)
public class OldReportScreensTest extends StartupScreens {
    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24 * 3600000L;
    private int ann;

    static String ago(long ms) {
        // Converts the current time to a timestamp, subtracts the offset and formats the result
        // back. For example, ago(2 * DAY) is the time two days before now.
        return TimeUtil.parseTimes(TimeUtil.getTimestamp(TimeUtil.getCurDateAndTime()) - ms);
    }

    /** A new click is never taken for a double tap of an earlier one. */
    static void clickable() throws Exception {
        // The last-click time is a static field, so it keeps its value across clicks and across
        // activities.
        Field f = ScreenUtils.class.getDeclaredField("lastClickTime");
        f.setAccessible(true);
        // Resetting it to 0 makes the next click count as a fresh one. The tests call this before
        // every button click that must register.
        f.set(null, 0L);
    }

    /**
     * Builds an unsaved record for Ann in the logged-in account with a fixed BMI of 20.8.
     */
    private RoleDataInfo record(String time, float weight, float fat) {
        RoleDataInfo d = new RoleDataInfo();
        d.setAccount_id(DataEngine.getInstance(ctx).getAccount().getId());
        d.setRole_id(ann);
        d.setWeight_time(time);
        d.setWeight(weight);
        d.setBmi(20.8f);
        d.setAxunge(fat);
        // Water and muscle are filled only when fat is above zero. A fat-free record therefore has
        // only the weight part, and the report shows two cells for it instead of eight.
        d.setWater(fat > 0 ? 55.5f : 0);
        d.setMuscle(fat > 0 ? 40f : 0);
        d.setScaleWeight(weight + "");
        d.setScaleProperty((byte) 1);
        d.setSync_time("0000-00-00 00:00:00");
        return d;
    }

    @Before
    public void member() throws Exception {
        // Creating the role on the server before login gives the engine Ann as its member.
        int account = server.addAccount("ann@mail.example", "secret1");
        ann = server.addRole(account, "Ann");
        login("ann@mail.example", "secret1");
        // Clears any click time left from an earlier test.
        clickable();
    }

    @Test
    public void reportShowsTheRecordFetchesAnEarlierOneAndOpensTheTappedDetail() throws Exception {
        // Only the shown record is stored locally; the older one exists only on the server.
        RoleDataInfo shown = record(ago(2 * DAY), 60f, 20f);
        RoleDataDBUtil.getInstance(ctx).createRoleData(shown);
        // Returns the server id, which the left-paging check below waits for.
        long older = server.addRecord(ann, ago(20 * DAY), 58f);

        // The report reads the record to show from the "DynamicFragment" extra.
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class,
                new Intent(ctx, ReportActivity.class).putExtra("DynamicFragment", shown)).setup().get();
        assertEquals("Ann", ((TextView) report.findViewById(R.id.report_cur_name)).getText().toString());
        GridView grid = report.findViewById(R.id.report_gridview);
        // A record with fat shows eight cells, and cell 0 holds the weight.
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals("60.0", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.report_item_value)).getText().toString());
        // A record with body fat shows its score.
        int code = DataEngine.getInstance(ctx).calculateCode(shown, report.getCurRoleInfo());
        // The score shown must equal the engine's own calculation for this record and member.
        assertEquals("" + code, ((TextView) report.findViewById(R.id.fate_value)).getText().toString());

        // The tapped "water" cell opens the water page of the detail pager for this record.
        grid.performItemClick(grid.getAdapter().getView(6, null, grid), 6, 6);
        // Cell 6, water, opens the detail pager at page 9.
        Activity detail = next(report);
        ViewPager pager = detail.findViewById(R.id.report_detail_viewpager);
        // The detail value of 55.5 is the water set by record when fat is above zero.
        assertEquals(9, pager.getCurrentItem());
        assertEquals("55.5", ((TextView) detail.findViewById(R.id.detail_value)).getText().toString());
        assertEquals(detail.getString(R.string.detailWaterUnit), ((TextView) detail.findViewById(R.id.detail_unit)).getText().toString());
        // The pages read the record from this host too.
        Fragment water = null;
        // Finds the water page among the pager's fragments to check that it reads its name from
        // the host.
        for (Fragment f : ((ReportDetailActivity) detail).getSupportFragmentManager().getFragments()) {
            if (f instanceof DetailWaterFragment) water = f;
        }
        assertEquals(detail.getString(R.string.detailWater), ((TextView) water.getView().findViewById(R.id.detail_name)).getText().toString());
        // A page added outside the pager must still read the record from the host activity.
        DetailThinWeightFragment thin = new DetailThinWeightFragment();
        ((ReportDetailActivity) detail).getSupportFragmentManager().beginTransaction().add(android.R.id.content, thin).commitNow();
        assertEquals(detail.getString(R.string.detailThinWeight), ((TextView) thin.getView().findViewById(R.id.detail_name)).getText().toString());

        // No earlier record here: the server's is fetched and shown (no fat: the weight part).
        clickable();
        // Left looks for an earlier record, and with none stored locally it fetches the server's.
        report.findViewById(R.id.report_left).performClick();
        // The wait ends once the current record has the server record's id.
        await(() -> report.getCurDataInfo().getId() == older);
        assertEquals("58.0", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.report_item_value)).getText().toString());
        // The fetched record has no fat, so only two cells show.
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(report.findViewById(R.id.goal_value).isShown());
        // The fetched record is also stored locally under its server id.
        assertEquals(58f, RoleDataDBUtil.getInstance(ctx).findRoleDataById(older).getWeight(), 0);

        // "Delete" hands a recent record back to the caller.
        clickable();
        // Right returns to the later record, which was 60 kg.
        report.findViewById(R.id.report_right).performClick();
        assertEquals(60f, report.getCurDataInfo().getWeight(), 0);
        clickable();
        // The delete confirmation sends the record back to the caller as RESULT_OK with the record
        // extra.
        report.findViewById(R.id.report_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_dialog_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        assertEquals(shown.getWeight_time(), ((RoleDataInfo) shadowOf(report).getResultIntent()
                .getSerializableExtra("DynamicFragment")).getWeight_time());
    }

    private static void touch(Activity a, int action, float x) {
        // The event has down time 0, the current event time, the given x and a fixed y of 300.
        a.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 300, 0));
    }

    @Test
    public void aSwipePagesTheReportAndALaterTapDoesNot() throws Exception {
        RoleDataDBUtil db = RoleDataDBUtil.getInstance(ctx);
        db.createRoleData(record(ago(10 * DAY), 58f, 0));
        db.createRoleData(record(ago(5 * DAY), 59f, 0));
        RoleDataInfo shown = record(ago(2 * DAY), 60f, 0);
        db.createRoleData(shown);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class,
                new Intent(ctx, ReportActivity.class).putExtra("DynamicFragment", shown)).setup().get();
        // A 200-pixel move to the right pages back from the 60 kg record to the 59 kg one, not to
        // the 58 kg one.
        touch(report, MotionEvent.ACTION_DOWN, 500);
        touch(report, MotionEvent.ACTION_MOVE, 700);
        touch(report, MotionEvent.ACTION_UP, 700);
        assertEquals(59f, report.getCurDataInfo().getWeight(), 0);
        clickable();
        // A down and up at the same x with no movement must not page, so the 59 kg record stays.
        touch(report, MotionEvent.ACTION_DOWN, 500);
        touch(report, MotionEvent.ACTION_UP, 500);
        assertEquals(59f, report.getCurDataInfo().getWeight(), 0);
    }

    @Test
    public void historyLoadsFromTheServerWhenLocalIsEmptyAndAddsAWeight() throws Exception {
        // Two server records, one and three days old, while the local database stays empty.
        String older = ago(3 * DAY), newer = ago(DAY);
        server.addRecord(ann, older, 61f);
        server.addRecord(ann, newer, 62f);

        // The history screen starts with no local data for Ann and must load from the server.
        HistoryDataActivity history = Robolectric.buildActivity(HistoryDataActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.histoy_data_list);
        // Waits until more than header and footer are listed, which means the server records
        // arrived.
        await(() -> list.getAdapter().getItemCount() > 2);
        // The header, the two records and the footer; the records are now also stored here.
        assertEquals(4, list.getAdapter().getItemCount());
        // The list is measured and laid out by hand so its view holders exist for the checks.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertTrue(list.findViewHolderForAdapterPosition(0) instanceof DynamicHeadViewHolder);
        // Rows under the header have the ids of their records.
        assertEquals(TimeUtil.getTimestamp(newer), list.getAdapter().getItemId(1));
        // Item ids are the record timestamps, newest first: position 1 is one day ago and position
        // 2 is three days ago.
        assertEquals(TimeUtil.getTimestamp(older), list.getAdapter().getItemId(2));
        // Both fetched records are now stored locally as well.
        assertEquals(2, RoleDataDBUtil.getInstance(ctx).findRoleDataAllByRoleId(ann, 0, 10).size());

        // The add dialog's confirm sends a new weight to the server, making three records there.
        history.findViewById(R.id.history_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_sure).performClick();
        await(() -> server.records(ann).size() == 3);
        assertEquals(3, server.records(ann).size());
        // The new record's local id is set from the server's reply, so a non-zero id shows that
        // reply was stored.
        await(() -> RoleDataDBUtil.getInstance(ctx).findLastRoleDataByRoleId(ann).getId() != 0);
        assertNotEquals(0, RoleDataDBUtil.getInstance(ctx).findLastRoleDataByRoleId(ann).getId());
    }
}
