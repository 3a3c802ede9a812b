/*
 * Tests the account rows of the settings tab in NewMainActivity. settings() opens the tab and
 * returns SettingFragment's list, and tapRow() clicks a row as the user would. For a visitor
 * account, rows 0, 2 and 8 open a tip dialog whose login and register choices start LoginActivity
 * or RegisterActivity and whose cancel choice starts nothing; nextName(home) is checked after each
 * step. For a logged-in user, one alarm is scheduled from an open weight reminder. Tapping the
 * footer must then cancel it, clear the account and main role, start LogonActivity and finish
 * home.
 */
package com.solbevio.btcontrol.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dalletec.btcontrol.en.StartupScreens;
import com.dalletec.btcontrol.main.R;
import com.solbevio.btcontrol.activity.account.LoginActivity;
import com.solbevio.btcontrol.activity.account.LogonActivity;
import com.solbevio.btcontrol.activity.account.RegisterActivity;
import com.solbevio.btcontrol.helper.AlarmBusiness;
import com.solbevio.btcontrol.newversion.utils.Account;
import com.solbevio.btcontrol.newversion.view.activity.NewMainActivity;
import com.solbevio.code.db.RemindWeightDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.mode.RemindeWeightTimeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account rows of the settings tab: a guest is asked to log in or register (J33), and a
 * logged-in user logs out (J32).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingAccountTest extends StartupScreens {

    /**
     * Clicking rb_set makes the fragment manager hold a SettingFragment; if none is found, null is
     * returned.
     */
    private ListView settings(NewMainActivity home) {
        home.findViewById(R.id.rb_set).performClick();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // getView() is non-null here because setup() has already taken the activity and its
            // fragments through creation.
            if (f instanceof SettingFragment) return f.getView().findViewById(R.id.setting_listview);
        }
        return null;
    }

    private static void tapRow(ListView list, int i) {
        // performItemClick needs a row view, so one is built fresh from the adapter; i serves as
        // both position and id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    @Test
    public void guestIsAskedToLogInOrRegisterFirst() throws Exception {
        // The visitor account must exist before the activity is built, so the tab is set up for a
        // guest.
        DataEngine.getInstance(ctx).creatVisitorAccount();
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        ListView list = settings(home);
        tapRow(list, 0);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // Showing the dialog must not start any activity by itself.
        assertNull(nextName(home));
        tip.findViewById(R.id.item_r_l_login).performClick();
        assertEquals(LoginActivity.class.getName(), nextName(home));
        // Choosing login must also dismiss the dialog.
        assertFalse(tip.isShowing());
        tapRow(list, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_r_l_register).performClick();
        assertEquals(RegisterActivity.class.getName(), nextName(home));
        // Row 8 also shows the tip, and its cancel choice closes the dialog without starting
        // anything.
        tapRow(list, 8);
        tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.item_r_l_cancle).performClick();
        assertFalse(tip.isShowing());
        assertNull(nextName(home));
    }

    @Test
    public void logoutCancelsAlarmsClearsTheAccountAndShowsLogon() throws Exception {
        int id = server.addAccount("ann@mail.example", "secret1");
        server.addRole(id, "Ann");
        login("ann@mail.example", "secret1");
        // The account id is passed as its decimal string, built with "" + id.
        Account.getInstance(ctx).setLoadFinishedAccounts("" + id);
        // Reminder 1 is read, switched open and written back, so setAllAlarm schedules the single
        // alarm asserted below.
        RemindeWeightTimeInfo remind = RemindWeightDBUtil.getInstance(ctx).findWeightRemindById(1);
        remind.setIs_open(1);
        RemindWeightDBUtil.getInstance(ctx).modifyWeightRemind(remind);
        AlarmBusiness.setAllAlarm(ctx);
        AlarmManager alarms = ctx.getSystemService(AlarmManager.class);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        ListView list = settings(home);
        // The footer is the adapter's last row (getCount() - 1), and its first child is the
        // control that logs out.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list);
        footer.getChildAt(0).performClick();
        // Logging out must cancel the alarm scheduled above.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        DataEngine engine = DataEngine.getInstance(ctx);
        assertFalse(engine.isAccountLogined());
        assertFalse(engine.hasMainRole());
        assertEquals(LogonActivity.class.getName(), nextName(home));
        assertTrue(home.isFinishing());
    }
}
