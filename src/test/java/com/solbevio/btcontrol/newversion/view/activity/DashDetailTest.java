/*
 * Drives the metric grid of an expanded dashboard record into its detail screens and tip dialogs,
 * and checks the share button, all on top of the DashScreens helpers. metrics() logs in and seeds
 * data only once per test, optionally stops the server, opens the main screen, expands the newest
 * record and returns its grid. Tests read what a tap opened through next(home), the latest dialog,
 * or the next started chooser intent. shared() then checks that the saved JPEG has the size of the
 * view that was shared.
 */
package com.solbevio.btcontrol.newversion.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletec.btcontrol.main.R;
import com.solbevio.btcontrol.fragment.dynamic.DetailBmiFragment;
import com.solbevio.btcontrol.fragment.dynamic.DetailWeightFragment;
import com.solbevio.btcontrol.newversion.config.Config;
import com.solbevio.btcontrol.newversion.view.fragment.DashScreens;
import com.solbevio.btcontrol.newversion.view.widget.NoWindowsDilog;
import com.solbevio.code.db.RoleDBUtil;
import com.solbevio.code.engine.HttpsEngine;
import com.solbevio.code.util.FileUtil;
import com.solbevio.mode.RoleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cloudstub.CloudStubServer;

/**
 * What a metric of the dashboard opens (J16, J17) and sharing a screenshot (J18).
 */
@RunWith(RobolectricTestRunner.class)
public class DashDetailTest extends DashScreens {

    /** Opens the dashboard of Ann with the newest record expanded; returns its metric grid. */
    private RecyclerView metrics(boolean cloud) throws Exception {
        // account stays 0 until logIn() sets it. The guard lets a second metrics() call in the
        // same test reuse the account and records instead of creating them again.
        if (account == 0) {
            logIn(true);
            // Nonzero ids mark both records as already uploaded. The goal of 58 set below makes
            // the distance to target +3.0 from 61 kg.
            record(ann, "2024-05-20 07:00:00", 62f, 23, 1);
            record(ann, "2024-06-01 07:00:00", 61f, 22, 2);
            RoleInfo role = RoleDBUtil.getInstance(ctx).findRoleById(ann);
            role.setWeight_goal(58);
            RoleDBUtil.getInstance(ctx).modifyRole(role);
        }
        // With the server stopped, Config.weightValue, which logIn() reset to null, never gets
        // filled.
        if (!cloud) server.stop();
        open();
        // Waits for the population weights so that the detail page has them when it opens.
        if (cloud) await(() -> Config.weightValue != null);
        // Position 0 is the header and position 1 is the newest record. Clicking the record
        // expands it, and its metric grid appears in the row at position 2.
        row(1).performClick();
        return row(2).findViewById(R.id.item_history_data_child_list);
    }

    private void tap(RecyclerView grid, int cell) {
        // The cell index is the adapter position. The view holder exists only for cells that are
        // laid out.
        grid.findViewHolderForAdapterPosition(cell).itemView.performClick();
    }

    private static void draw(View v) {
        // Drawing runs the view's onDraw. Math.max keeps the bitmap at least 1×1, since
        // createBitmap rejects a zero width or height.
        v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aMetricOpensItsCurveStandardBarAndForWeightThePopulationCurve() throws Exception {
        // the weights of people of Ann's height could not be had: nothing opens
        RecyclerView grid = metrics(false);
        tap(grid, 0);
        // No started activity means the tap on the weight cell opened nothing without population
        // data.
        assertNull(nextName(home));

        // A new server is started and its base address is put under HttpsEngine.BASE_PROPERTY
        // before the second metrics() call, which skips seeding because account is already set.
        server = CloudStubServer.start(0);
        System.setProperty(HttpsEngine.BASE_PROPERTY, server.base());
        grid = metrics(true);
        tap(grid, 0);
        Activity detail = next(home);
        // the curve's chosen point fills the values below it
        draw(detail.findViewById(R.id.trendView));
        // The title shows the record's time with the date as month-day-year. The values are 61.0
        // current, -1.0 against the previous 62 kg and +3.0 above the goal of 58.
        assertEquals("Ann 06-01-2024 07:00|61.0|-1.0|+3.0|" + ctx.getString(R.string.detailWeightUnit, "kg"),
                text(detail, R.id.title_tv) + "|" + text(detail, R.id.current_value_tv) + "|" + text(detail, R.id.distance_last_value_tv)
                        + "|" + text(detail, R.id.distance_target_value_tv) + "|" + text(detail, R.id.cur_weight_tv));
        assertEquals(ctx.getString(R.string.height_proportion_tip, "73%"), text(detail, R.id.weight_proportion_tv));
        assertTrue(page(detail) instanceof DetailWeightFragment);

        // Cell 1 opens the BMI page, which hides the comparison with other people's weights.
        tap(grid, 1);
        detail = next(home);
        assertTrue(page(detail) instanceof DetailBmiFragment);
        assertEquals(View.GONE, detail.findViewById(R.id.weight_sample_com_ll).getVisibility());
    }

    private static Fragment page(Activity detail) {
        // Idling first lets the pending fragment transaction commit, so the fragment manager can
        // find the page.
        idle();
        return ((FragmentActivity) detail).getSupportFragmentManager().findFragmentById(R.id.index_leve_ll);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void leanWeightAndBodyAgeAreExplained() throws Exception {
        RecyclerView grid = metrics(true);
        // Cells 10 and 11 open a tip dialog instead of an activity. The dialog's title and body
        // text are checked.
        tap(grid, 10);
        NoWindowsDilog tip = (NoWindowsDilog) ShadowDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.detailThinWeight), tip.tipTv.getText().toString());
        assertEquals(ctx.getString(R.string.reportThinWeightTip), tip.connect.getText().toString());
        tap(grid, 11);
        tip = (NoWindowsDilog) ShadowDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.reportBodyAge), tip.tipTv.getText().toString());
        assertEquals(ctx.getString(R.string.body_Tip), tip.connect.getText().toString());
        assertTrue(tip.isShowing());
    }

    @Test
    public void theDashboardAndADetailAreSharedAsAScreenshot() throws Exception {
        RecyclerView grid = metrics(true);
        dash().findViewById(R.id.share_iv).performClick();
        // The dashboard shot must be as tall as the whole window's decor view.
        shared(home, home.getWindow().getDecorView().getHeight());
        tap(grid, 0);
        Activity detail = next(home);
        detail.findViewById(R.id.other_ib).performClick();
        // the detail's whole scrolling page, also the part out of sight
        shared(detail, ((ViewGroup) detail.findViewById(R.id.root_sv)).getChildAt(0).getHeight());
    }

    private void shared(Activity from, int height) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dalletec.btcontrol.en.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/dalletec/picture/share.jpg"));
        Bitmap bmp = BitmapFactory.decodeFile(new File(FileUtil.PATH_PICTURE, "share.jpg").getPath());
        assertEquals(from.getWindow().getDecorView().getWidth() + "x" + height, bmp.getWidth() + "x" + bmp.getHeight());
    }
}
