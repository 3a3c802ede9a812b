/*
 * Tests NewMainActivity. The first test uses a visitor account to check the four tab buttons
 * against the ViewPager page, where the scale button leads depending on the Bluetooth state, and
 * that two presses of back close to each other finish the screen. The second test logs in on the
 * test server with a token that expires in a day and checks that opening the screen renews it. It
 * then has the server refuse tokens, deletes a family member, and checks that the resulting dialog
 * leads to the login screen.
 */
package com.solbevio.btcontrol.newversion.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalletec.btcontrol.en.StartupScreens;
import com.dalletec.btcontrol.main.R;
import com.solbevio.btcontrol.activity.account.LoginActivity;
import com.solbevio.btcontrol.fragment.FamilyMemberFragment;
import com.solbevio.btcontrol.newversion.utils.Account;
import com.solbevio.btcontrol.upscale.BluetoothUpScaleActivity;
import com.solbevio.btcontrol.upscale.UpScaleFirstActivity;
import com.solbevio.code.business.ScaleParser;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.mode.HeadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The main screen (J10): tabs, scale button, double back to exit, the token renewal and the way
 * back to login when the server answers that the token has expired.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends StartupScreens {

    @Test
    public void tabsScaleButtonAndDoubleBackToExit() throws Exception {
        // A visitor account lets the screen open without any login.
        DataEngine.getInstance(ctx).creatVisitorAccount();
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.connect_vp);
        int[] tabs = {R.id.rb_family, R.id.rb_support, R.id.rb_set, R.id.rb_dashboard};
        // Tab i selects page (i + 1) % 4: rb_family gives 1, rb_support 2, rb_set 3 and
        // rb_dashboard 0.
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            assertEquals((i + 1) % 4, pager.getCurrentItem());
        }
        // No scale bound yet: binding first; a bound scale: weighing.
        home.findViewById(R.id.iv_up_scale).performClick();
        assertEquals(UpScaleFirstActivity.class.getName(), nextName(home));
        // Bluetooth state 1 makes the same button start weighing instead of binding.
        ScaleParser.getInstance(ctx).setBluetoothState(1);
        home.findViewById(R.id.iv_up_scale).performClick();
        assertEquals(BluetoothUpScaleActivity.class.getName(), nextName(home));

        home.onBackPressed();
        // The first back only shows a toast.
        assertEquals(home.getString(R.string.keyback), ShadowToast.getTextOfLatestToast());
        // Waiting 2100 ms lets the double-back window run out, so the next back again counts as a
        // first press and does not finish.
        shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // A second back right after the first finishes the screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void tokenNearExpiryIsRenewedAndAnExpiredOneLeadsToLogin() throws Exception {
        int id = server.addAccount("ann@mail.example", "secret1");
        server.addRole(id, "Ann");
        login("ann@mail.example", "secret1");
        // Marking the account's history as loaded keeps the screen from starting the first
        // download.
        Account.getInstance(ctx).setLoadFinishedAccounts("" + id);
        HeadInfo head = PrefsUtil.getInstance(ctx).getHeadInfo();
        final String token = head.getToken();
        // The expiry time is stored as epoch milliseconds in the head info. Setting it 24 h ahead
        // makes the screen renew the token when it opens.
        head.setToken_expirytime("" + (System.currentTimeMillis() + 24 * 3600 * 1000L));
        PrefsUtil.getInstance(ctx).setHeadInfo(head);

        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        await(() -> !token.equals(PrefsUtil.getInstance(ctx).getHeadInfo().getToken()));
        // The renewed expiry must lie more than 7 days ahead.
        assertTrue(Long.parseLong(PrefsUtil.getInstance(ctx).getHeadInfo().getToken_expirytime())
                > System.currentTimeMillis() + 7 * 24 * 3600 * 1000L);

        // The server now refuses the token: deleting a member gets "token expired".
        server.expireTokens();
        home.findViewById(R.id.rb_family).performClick();
        // The family page is found by type among the manager's fragments. If it is absent, family
        // stays null and the next line throws.
        View family = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FamilyMemberFragment) family = f.getView();
        }
        // Entering edit mode, clicking the first member and confirming the tip dialog requests the
        // deletion that the server now refuses.
        family.findViewById(R.id.editer_tv).performClick();
        GridView grid = family.findViewById(R.id.family_gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_dialog_sure).performClick();
        // Waits until the latest dialog is the one holding tip_sure, the token dialog.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tip_sure) != null);
        Dialog tokenDialog = ShadowDialog.getLatestDialog();
        assertTrue(tokenDialog.isShowing());
        tokenDialog.findViewById(R.id.tip_sure).performClick();
        assertEquals(LoginActivity.class.getName(), nextName(home));
        // Confirming both starts the login screen and dismisses the dialog.
        assertFalse(tokenDialog.isShowing());
    }
}
