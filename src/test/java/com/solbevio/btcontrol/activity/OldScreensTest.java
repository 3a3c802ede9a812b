/*
 * Checks four screens under Robolectric: the guide pager, the weight trend, the about-me fragment
 * and the reminder tip. Each test builds its screen directly with buildActivity. Where data is
 * needed, it prepares accounts, roles and records on the server and in the local day database,
 * then logs in before building. Views are clicked and read back; some come from adapters rather
 * than the layout, so a helper searches by text. Background work is waited for with await, and
 * posted main-thread work is run by idling the main looper.
 */
package com.solbevio.btcontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalletec.btcontrol.en.StartupScreens;
import com.dalletec.btcontrol.main.R;
import com.solbevio.btcontrol.activity.setting.RemindTipActivity;
import com.solbevio.btcontrol.fragment.AboutMeFragment;
import com.solbevio.btcontrol.newversion.utils.Account;
import com.solbevio.btcontrol.newversion.view.activity.NewMainActivity;
import com.solbevio.btcontrol.service.MusicService;
import com.solbevio.btcontrol.upscale.BoundDeviceActivity;
import com.solbevio.code.db.RoleDataDayDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.FileUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.json.JsonRoleInfo;
import com.solbevio.view.button.ThreeSwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Screens of the other version (D1, D5, D6, D10), each started by an Intent as its code expects.
 */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest extends StartupScreens {

    /**
     * A depth-first search that checks a view before its children, and the children in index
     * order. It returns the first TextView whose text equals the string, or null if none does.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * root.findViewById must find a TextView or a subclass, or the cast fails.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void guidePagesEndWithTheWayToBinding() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        // There are four guide pages, so index 3 is the last.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        // Measuring and laying out at a fixed 1080 by 1920 makes the pager create its page views,
        // so the last page's button exists in the tree for withText to find.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        // The fourth indicator shows guide_on and the first shows guide_off, read back through the
        // resource id each background drawable was created from.
        assertEquals(R.drawable.guide_on, shadowOf(guide.findViewById(R.id.guide_viewpager4).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.guide_off, shadowOf(guide.findViewById(R.id.guide_viewpager1).getBackground()).getCreatedFromResId());

        // The button is found by its label; clicking it starts BoundDeviceActivity and finishes
        // the guide.
        withText(pager, guide.getString(R.string.guideTest)).performClick();
        assertEquals(BoundDeviceActivity.class.getName(), nextName(guide));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void trendChartsThisWeekAndComparesItWithTheWeekFetchedFromTheServer() throws Exception {
        int account = server.addAccount("ann@mail.example", "secret1");
        int ann = server.addRole(account, "Ann");
        login("ann@mail.example", "secret1");
        RoleDataInfo today = new RoleDataInfo();
        today.setRole_id(ann);
        today.setWeight_time(TimeUtil.getCurDate());
        today.setWeight(60f);
        RoleDataDayDBUtil days = RoleDataDayDBUtil.getInstance(ctx);
        days.createRoleDataDay(today);
        // getWeekDateRange(today)[0] is the first day of this week; two days before it is a date
        // in the previous week.
        String lastWeek = TimeUtil.minusOneDay(TimeUtil.minusOneDay(TimeUtil.getWeekDateRange(TimeUtil.getCurDate())[0]));
        server.addRecord(ann, lastWeek + " 08:00:00", 62f);

        // At first the screen averages only the local value 60 for this week, and it shows "- -"
        // because nothing is stored for the previous week.
        TrendActivity trend = Robolectric.buildActivity(TrendActivity.class).setup().get();
        View root = trend.getWindow().getDecorView();
        DataEngine engine = DataEngine.getInstance(ctx);
        assertEquals(engine.getWeightExchangeValue(60f, "", (byte) 1), text(root, R.id.ternd_average));
        assertEquals("- -", text(root, R.id.trend_compare_value));
        // The week before is not here: its daily averages come from GET mdata/stats.
        await(() -> days.findRoleDataDay(lastWeek, ann) != null);
        // The server's one record, 62, is stored locally as that day's average.
        assertEquals(62f, days.findRoleDataDay(lastWeek, ann).getWeight(), 0);

        ((ThreeSwitchButton) root.findViewById(R.id.trend_date_selecte)).setChecked(0);
        // Idling runs the work posted by setChecked(0). The comparison is then this week minus the
        // last, 60 - 62 = -2, shown as a minus sign before getWeightExchangeValue of 2 with byte
        // argument 5.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-" + engine.getWeightExchangeValue(2f, "", (byte) 5), text(root, R.id.trend_compare_value));
    }

    @Test
    public void aboutMeChangesTheMainMembersSexAvatarAndName() throws Exception {
        int account = server.addAccount("ann@mail.example", "secret1");
        server.addRole(account, "Ann");
        login("ann@mail.example", "secret1");
        Account.getInstance(ctx).setLoadFinishedAccounts("" + account);
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        AboutMeFragment me = new AboutMeFragment();
        // commitNow adds the fragment synchronously, so its view and list adapter exist on the
        // next line.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        ListView list = me.getView().findViewById(R.id.about_me_listview);
        // Adapter row 1 holds the main role's nickname.
        assertTrue(withText(list.getAdapter().getView(1, null, list), "Ann") != null);
        // An empty reply changes nothing.
        me.onSuccess(null, JsonRoleInfo.getType());
        // Tapping the sex icons swaps those of the sex row, not of the row bound last.
        View sex = list.getAdapter().getView(2, null, list);
        list.getAdapter().getView(5, null, list);
        sex.findViewById(R.id.man_woman_ll).performClick();
        assertEquals(View.VISIBLE, sex.findViewById(R.id.woman_iv).getVisibility());
        // The woman icon turns visible at once, but the sex is saved in the background, so await
        // polls the main role until it holds the value checked.
        await(() -> "女".equals(DataEngine.getInstance(ctx).getMainRole().getSex()));

        // Avatar: the camera's photo, once cropped, is uploaded.
        list.performItemClick(null, 0, 0);
        // Item 0 opens the avatar dialog. Its camera choice starts an activity for result, and
        // that intent is kept so the result can be answered.
        ShadowDialog.getLatestDialog().findViewById(R.id.head_photo_camera).performClick();
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        new File(FileUtil.PATH_PICTURE).mkdirs();
        // The test writes tmp_image.jpg, a 200 by 200 JPEG, under FileUtil.PATH_PICTURE before the
        // camera result arrives.
        try (FileOutputStream out = new FileOutputStream(new File(FileUtil.PATH_PICTURE, "tmp_image.jpg"))) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        // The camera result makes the screen start a second activity for result. Answering that
        // one with RESULT_OK leads to the upload awaited below.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        await(() -> !DataEngine.getInstance(ctx).getMainRole().getIcon_image_path().isEmpty());
        String icon = DataEngine.getInstance(ctx).getMainRole().getIcon_image_path();
        assertFalse(icon.isEmpty());
        // The icon path on the server's first role must equal the local one, so the upload and the
        // local role agree.
        assertEquals(icon, server.roleList(account).get(0).get("icon_image_path").getAsString());

        // Item 1 opens the nickname dialog. Confirming saves the new name both to the main role
        // and on the server.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Dialog nick = ShadowDialog.getLatestDialog();
        ((EditText) nick.findViewById(R.id.nick_name_edit)).setText("Annie");
        nick.findViewById(R.id.nick_name_sure).performClick();
        await(() -> "Annie".equals(DataEngine.getInstance(ctx).getMainRole().getNickname()));
        assertEquals("Annie", DataEngine.getInstance(ctx).getMainRole().getNickname());
        assertEquals("Annie", server.roleList(account).get(0).get("nickname").getAsString());
    }

    @Test
    public void remindTipStopsTheAlarmSound() {
        RemindTipActivity tip = Robolectric.buildActivity(RemindTipActivity.class).setup().get();
        tip.findViewById(R.id.items_dialog_ok).performClick();
        // Confirming the tip stops MusicService and finishes the activity.
        assertEquals(MusicService.class.getName(), shadowOf(tip).getNextStoppedService().getComponent().getClassName());
        assertTrue(tip.isFinishing());
    }
}
