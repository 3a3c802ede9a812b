/*
 * Exercises the library's dialogs and popups inside a Robolectric activity. Each test opens one,
 * clicks its buttons or feeds its wheels, then checks the returned value, whether the shared click
 * counter was called and whether the dialog closed. setUp points the HTTP base property at a
 * closed local port and calls DbDataEngineTest.freshApp before building the activity. tearDown
 * removes the property again. Wheel choices go through pick, which calls the dialog's selection
 * listener directly instead of scrolling.
 */
package com.solbevio.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalletec.btcontrol.view_library.R;
import com.solbevio.btcontrol.newversion.view.widget.InitDataDialog;
import com.solbevio.code.engine.DbDataEngineTest;
import com.solbevio.code.engine.HttpsEngine;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.wheel.TosAdapterView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ViewDialogsTest {
    private Activity activity;
    private View anchor;
    /**
     * Counts calls of counter, the listener given to dialogs that notify on confirm. JUnit makes a
     * new instance for each test, so the count starts at 0 every time.
     */
    private final AtomicInteger clicks = new AtomicInteger();
    private final View.OnClickListener counter = v -> clicks.incrementAndGet();

    @Before
    public void setUp() throws Exception {
        // Avatars load from a closed local port, never from the network.
        System.setProperty(HttpsEngine.BASE_PROPERTY, "http://127.0.0.1:1/v3");
        DbDataEngineTest.freshApp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The decor view is the anchor passed to showAtLocation for the popups.
        anchor = activity.getWindow().getDecorView();
    }

    @After
    public void tearDown() {
        // Cleared so the base address set in setUp does not leak into other tests in the same JVM.
        System.clearProperty(HttpsEngine.BASE_PROPERTY);
    }

    /**
     * A role with fixed sex, 175 cm height and a 1990 birthday. It is stored in prefs for the
     * weight test and passed to the stone dialog.
     */
    private static RoleInfo role(int id, String name) {
        RoleInfo info = new RoleInfo();
        info.setId(id);
        info.setNickname(name);
        info.setSex("男");
        info.setHeight(175);
        info.setBirthday("1990-01-01");
        return info;
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** Picks a wheel value the way a scroll does: the wheel reports the TextView of the item. */
    private static void pick(TosAdapterView.OnItemSelectedListener dialog, View root, int wheelId, int value, int min) {
        // The position is value minus min, the index on a wheel whose first entry is min: month 2
        // on a wheel from 1 is position 1. The same index goes in as both position and id.
        TextView item = new TextView(root.getContext());
        item.setText(String.valueOf(value));
        dialog.onItemSelected((TosAdapterView<?>) root.findViewById(wheelId), item, value - min, value - min);
    }

    @Test
    public void tipDialogRightButtonNotifiesThenClosesAndLoadDialogStartsHidden() {
        TipDialog tip = new TipDialog(activity, 600, -2);
        tip.setText("Update?\nNow");
        tip.setRightButtonText(R.string.vd_ok);
        tip.setOnClickListener(counter);
        tip.showDialog();
        View root = tip.dialog.findViewById(R.id.tip_dialog_text).getRootView();
        assertEquals("Update?\nNow", ((TextView) root.findViewById(R.id.tip_dialog_text)).getText().toString());
        // Cancel closes without calling the listener. Only the right button, tip_dialog_sure,
        // notifies, and it closes the dialog as well.
        click(root, R.id.tip_dialog_cancel);
        assertFalse(tip.isShowing());
        assertEquals(0, clicks.get());
        tip.showDialog();
        click(root, R.id.tip_dialog_sure);
        assertEquals(1, clicks.get());
        assertFalse(tip.isShowing());

        // A loading dialog fetched for an activity is not showing until asked.
        assertFalse(LoadDialog.getShowDialog(activity).isShowing());

        InitDataDialog init = new InitDataDialog(activity);
        init.setPercent(66);
        // setPercent sets both the progress bar and a text that contains the percentage.
        assertEquals(66, ((ProgressBar) init.findViewById(com.dalletec.btcontrol.main.R.id.init_data_progress)).getProgress());
        assertTrue(((TextView) init.findViewById(com.dalletec.btcontrol.main.R.id.init_data_text)).getText().toString().contains("66%"));
    }

    @Test
    public void headPhotoAndNickNameReportTheChoice() {
        HeadPhotoDialog head = new HeadPhotoDialog(activity, 600, -2);
        head.setOnClickListener(counter);
        head.showDialog();
        View root = head.dialog.findViewById(R.id.head_photo_album).getRootView();
        click(root, R.id.head_photo_album);
        // The album choice gives mode 1, notifies and closes. After reopening, the camera choice
        // gives mode 0.
        assertEquals(1, head.getMode());
        assertEquals(1, clicks.get());
        assertFalse(head.isShowing());
        head.showDialog();
        click(root, R.id.head_photo_camera);
        assertEquals(0, head.getMode());

        NickNameDialog nick = new NickNameDialog(activity, 600, -2);
        nick.setOnClickListener(counter);
        nick.setText("Ann");
        nick.showDialog();
        root = nick.dialog.findViewById(R.id.nick_name_edit).getRootView();
        EditText edit = root.findViewById(R.id.nick_name_edit);
        edit.setText("Bob");
        click(root, R.id.nick_name_sure);
        // The camera click also notified, so the nickname confirm brings the count to 3. getText
        // returns the edited text, not the initial Ann.
        assertEquals(3, clicks.get());
        assertEquals("Bob", nick.getText());
        assertFalse(nick.isShowing());
    }

    @Test
    public void popupsCloseThemselves() {
        CacheCleanDialog clean = new CacheCleanDialog(activity);
        clean.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        clean.start();
        assertTrue(clean.isShowing());
        // Once started, the cleaning popup closes itself within two seconds of looper time.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(clean.isShowing());

        TimeStateSelectDialog state = new TimeStateSelectDialog(activity);
        AtomicInteger chosen = new AtomicInteger();
        // The listener receives the string resource id of the chosen row. The second item maps to
        // everyDay, and choosing it closes the popup.
        state.seOnChangedListener((v, id) -> chosen.set(id));
        state.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        click(state.getContentView(), R.id.item_time_state_2);
        assertEquals(R.string.everyDay, chosen.get());
        assertFalse(state.isShowing());
    }

    @Test
    public void dateDialogReturnsThePickedDate() {
        DateSelectDialog date = new DateSelectDialog(activity, "1992-01-31");
        date.setOnClickListener(counter);
        date.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        View root = date.getContentView();
        // getDate starts at the date given to the constructor.
        assertEquals("1992-01-31", date.getDate());
        // February of a leap year: the 31st moves to the 29th.
        pick(date, root, R.id.date_select_month, 2, 1);
        assertEquals("1992-02-29", date.getDate());
        // The day wheel starts at 1, so day 5 is position 4. Confirming notifies, closes and
        // returns 1992-02-05.
        pick(date, root, R.id.date_select_day, 5, 1);
        click(root, R.id.date_select_ok);
        assertEquals(1, clicks.get());
        assertEquals("1992-02-05", date.getDate());
        assertFalse(date.isShowing());
    }

    @Test
    public void heightDialogReturnsCentimetresInBothModes() {
        HeightSelectDialog metric = new HeightSelectDialog(activity, 170, 1);
        metric.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        // Mode 1 is metric: getModeMitr gives centimetres from a wheel starting at 50, so 182 is
        // position 132. The no button closes without a result check.
        assertEquals(170, metric.getModeMitr());
        pick(metric, metric.getContentView(), R.id.height_dialog_cm, 182, 50);
        assertEquals(1, metric.getMode());
        assertEquals(182, metric.getModeMitr());
        click(metric.getContentView(), R.id.height_dialog_no);
        assertFalse(metric.isShowing());

        // 179 cm is 5 ft 10.5 in: untouched wheels give the stored height back.
        HeightSelectDialog inch = new HeightSelectDialog(activity, 179, 0);
        inch.setOnClickListener(counter);
        inch.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        View root = inch.getContentView();
        assertEquals(179, inch.getModeInch());
        pick(inch, root, R.id.height_dialog_inch, 0, 0);
        pick(inch, root, R.id.height_dialog_feet, 6, 0);
        // Picking 6 ft 0 in, 72 in at 2.54 cm each, is 182.88 cm, which the dialog reports as 182.
        assertEquals(182, inch.getModeInch());
        click(root, R.id.height_dialog_ok);
        assertEquals(1, clicks.get());
        assertFalse(inch.isShowing());
    }

    @Test
    public void stoneDialogKeepsThePoundsPickedWhenTheStoneChanges() {
        // Starts from 10 st 4.0 lb in the st:lb text form. The wheel with the inch id carries
        // pounds and the one with the feet id carries stone. The 9 lb picked first must survive
        // moving the stone to 11.
        STWeightSelectDialog stone = new STWeightSelectDialog(activity, "10:4.0", STWeightSelectDialog.MODE_EDIT_TARGET_WEIGHT, role(1, "Ann"));
        stone.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        pick(stone, stone.getContentView(), R.id.height_select_wheel_view_inch, 9, 0);
        pick(stone, stone.getContentView(), R.id.height_select_wheel_view_feet, 11, 0);
        assertEquals("11 st 9 lb", stone.getStValue() + " st " + stone.getLbValue() + " lb");
    }

    @Test
    public void weightAndPasswordDialogsWorkOnTheStoredRole() {
        PrefsUtil prefs = PrefsUtil.getInstance(activity);
        // The weight and password dialogs start from the stored role, so it is written to both the
        // current and the main slot first.
        prefs.setRoleInfo(role(1, "Ann"));
        prefs.setMainRoleInfo(role(1, "Ann"));

        // No reading yet: a man starts at 60.0 kg.
        WeightAddDialog add = new WeightAddDialog(activity, 600, -2);
        add.setOnClickListener(counter);
        add.showDialog();
        assertEquals("60.0", ((TextView) add.dialog.findViewById(R.id.add_weight_ruler_value)).getText().toString());
        add.dialog.findViewById(R.id.add_sure).performClick();
        assertEquals(1, clicks.get());
        // Confirming without moving the ruler returns 60 kg and scale property 1, and closes the
        // dialog.
        assertEquals(60f, add.getValue(), 0.01f);
        assertEquals(1, add.getScaleProperty());
        assertFalse(add.isShowing());

        PwdChangDialog pwd = new PwdChangDialog(activity, "a@b.c", 600, -2);
        pwd.showDialog();
        // Confirming with nothing entered shows the old-password tip as a toast and leaves the
        // dialog open; cancel then closes it.
        pwd.dialog.findViewById(R.id.change_pwd_sure).performClick();
        assertEquals(activity.getString(R.string.settingOldPwdTip), ShadowToast.getTextOfLatestToast());
        assertTrue(pwd.isShowing());
        pwd.dialog.findViewById(R.id.change_pwd_cancel).performClick();
        assertFalse(pwd.isShowing());
    }
}
