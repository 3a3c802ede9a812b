/*
 * Drives the register, login and forgotten-password screens by typing into fields and clicking
 * buttons, expecting one validation toast per click in the order the screens check their fields.
 * Checks that need no server reply are read at once through assertToast. Checks that wait on the
 * server go through awaitToast or awaitStarted, which poll with await. Accounts, roles, records
 * and reminders are put on the server beforehand, some through call on the API directly, so the
 * screens find them when they contact it.
 */
package com.solbevio.btcontrol.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.os.Looper;
import android.widget.TextView;

import com.dalletec.btcontrol.en.StartupScreens;
import com.dalletec.btcontrol.main.R;
import com.solbevio.btcontrol.activity.family.RoleAddActivity;
import com.solbevio.btcontrol.activity.setting.LiencesActivity;
import com.solbevio.btcontrol.newversion.view.activity.NewMainActivity;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.engine.DbDataEngineTest;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.RemindeWeightTimeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Register (J5), log in (J6), forgotten password (J7) and the agreement link of the register
 * screen (J8), typed in as a user does, against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends StartupScreens {

    /**
     * Resetting first means an older toast cannot end the wait; the text returned is the latest
     * toast raised after the click.
     */
    private String awaitToast(Activity a, int button) throws Exception {
        ShadowToast.reset();
        a.findViewById(button).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * peekNextStartedActivity leaves the intent in the queue, so nextName can take it once the
     * start that follows a server reply has happened.
     */
    private String awaitStarted(Activity a) throws Exception {
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return nextName(a);
    }

    @Test
    public void registerChecksTheFieldsAndOpensLogin() throws Exception {
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        logon.findViewById(R.id.logon_register).performClick();
        Activity reg = next(logon);
        reg.findViewById(R.id.yinsi_ctv).performClick();
        assertTrue(next(reg) instanceof LiencesActivity);

        // Each step fixes one more field and expects the next check's toast: empty account, an
        // address without @, empty password, empty confirmation, length, then mismatch. Five
        // characters fail the length check and six pass.
        assertToast(reg, R.id.register, R.string.rlAccountEmptyTip);
        type(reg, R.id.register_phone_number, "new.mail.example");
        assertToast(reg, R.id.register, R.string.rlPhoneNumberTip);
        type(reg, R.id.register_phone_number, "old@mail.example");
        assertToast(reg, R.id.register, R.string.rlPwdEmptyTip);
        type(reg, R.id.register_password, "abc12");
        assertToast(reg, R.id.register, R.string.rlPwdInputTip);
        type(reg, R.id.ensure_password, "abc12");
        assertToast(reg, R.id.register, R.string.rlLengthLimitTip);
        type(reg, R.id.register_password, "abc123");
        type(reg, R.id.ensure_password, "abc124");
        assertToast(reg, R.id.register, R.string.rlPwdDifferentTip);
        type(reg, R.id.ensure_password, "abc123");
        // The address already exists on the server, so the register request comes back with the
        // handler302 message.
        server.addAccount("old@mail.example", "other1");
        assertEquals(reg.getString(R.string.handler302), awaitToast(reg, R.id.register));

        // A new address is registered and logged in, and RegisterActivity finishes after opening
        // LoginActivity.
        type(reg, R.id.register_phone_number, "new@mail.example");
        reg.findViewById(R.id.register).performClick();
        assertEquals(LoginActivity.class.getName(), awaitStarted(reg));
        assertTrue(reg.isFinishing());
        assertEquals("new@mail.example", DataEngine.getInstance(ctx).getAccount().getEmail());
        assertTrue(DataEngine.getInstance(ctx).isAccountLogined());
    }

    @Test
    public void loginBringsHistoryAndAlarmsOrAsksForAMember() throws Exception {
        int id = server.addAccount("ann@mail.example", "secret1");
        // Login brings down the last month of the history.
        String yesterday = TimeUtil.parseTimes(System.currentTimeMillis() - 24 * 3600 * 1000L);
        server.addRecord(server.addRole(id, "Ann"), yesterday, 61.5f);
        server.addAccount("bob@mail.example", "secret2");
        // Ann's account keeps its three reminders, the first switched on.
        call(api -> api.login("ann@mail.example", null, null, null, StandardUtil.md5("secret1"), "data"));
        ArrayList<RemindeWeightTimeInfo> reminders = new ArrayList<>();
        // Builds reminders 1 to 3 with times i * 6, giving 6:00, 12:00 and 18:00; is_open is 1
        // only for i = 1.
        for (int i = 1; i <= 3; i++) {
            RemindeWeightTimeInfo remind = new RemindeWeightTimeInfo();
            remind.setId(i);
            remind.setAccount_id(id);
            remind.setRemind_time(i * 6 + ":00");
            remind.setIs_open(i == 1 ? 1 : 0);
            reminders.add(remind);
        }
        call(api -> api.updateRemind(reminders));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Login checks an empty account, an address without @, an empty password and length in
        // that order. Only the wrong password of valid length goes to the server and gets
        // handler303_304_305_310_314.
        assertToast(login, R.id.login, R.string.rlAccountEmptyTip);
        type(login, R.id.login_phone_number, "ann");
        assertToast(login, R.id.login, R.string.rlPhoneNumberTip);
        type(login, R.id.login_phone_number, "ann@mail.example");
        assertToast(login, R.id.login, R.string.rlPwdTip);
        type(login, R.id.login_password, "12345");
        assertToast(login, R.id.login, R.string.rlLengthLimitTip);
        type(login, R.id.login_password, "wrong12");
        assertEquals(login.getString(R.string.handler303_304_305_310_314), awaitToast(login, R.id.login));

        type(login, R.id.login_password, "secret1");
        login.findViewById(R.id.login).performClick();
        assertEquals(NewMainActivity.class.getName(), awaitStarted(login));
        // After the login, the downloaded record appears in cs_role_data. The alarm manager holds
        // exactly one alarm, matching the single open reminder.
        await(() -> DbDataEngineTest.rows(ctx, "select weight_time from cs_role_data").contains(yesterday));
        assertEquals(1, shadowOf(ctx.getSystemService(AlarmManager.class)).getScheduledAlarms().size());

        type(login, R.id.login_phone_number, "bob@mail.example");
        type(login, R.id.login_password, "secret2");
        login.findViewById(R.id.login).performClick();
        // Bob's account has no role, so login opens RoleAddActivity instead of the main screen.
        assertEquals(RoleAddActivity.class.getName(), awaitStarted(login));
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        server.addAccount("ann@mail.example", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget_password).performClick();
        Activity f = next(login);

        // Requesting a code checks an empty account, mail format and an empty new password before
        // contacting the server. An address the server does not know returns handler306.
        assertToast(f, R.id.forget_get_verification, R.string.rlAccountEmptyTip);
        type(f, R.id.forget_phone_number, "ann.mail.example");
        assertToast(f, R.id.forget_get_verification, R.string.rlPhoneNumberTip);
        type(f, R.id.forget_phone_number, "nobody@mail.example");
        assertToast(f, R.id.forget_get_verification, R.string.rlPwdEmptyTip);
        type(f, R.id.forget_new_password, "newpass1");
        assertEquals(f.getString(R.string.handler306), awaitToast(f, R.id.forget_get_verification));
        type(f, R.id.forget_phone_number, "ann@mail.example");
        f.findViewById(R.id.forget_get_verification).performClick();
        TextView button = f.findViewById(R.id.forget_get_verification);
        // After a successful request, the button counts down from 180. Two seconds of main-looper
        // time bring it to 178, and it stays unclickable while counting.
        await(() -> "180".equals(button.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("178", button.getText().toString());
        assertFalse(button.isClickable());

        // Submit checks an empty confirmation, length, mismatch and a missing code in that order.
        // After those, a wrong code is rejected by the server with handler307.
        assertToast(f, R.id.forget_pwd_Submit, R.string.rlPwdInputTip);
        type(f, R.id.forget_sure_new_password, "new12");
        assertToast(f, R.id.forget_pwd_Submit, R.string.rlLengthLimitTip);
        type(f, R.id.forget_sure_new_password, "newpass2");
        assertToast(f, R.id.forget_pwd_Submit, R.string.rlPwdDifferentTip);
        type(f, R.id.forget_sure_new_password, "newpass1");
        assertToast(f, R.id.forget_pwd_Submit, R.string.rlVerificationCodeTip);
        type(f, R.id.forget_verification, "wrong");
        assertEquals(f.getString(R.string.handler307), awaitToast(f, R.id.forget_pwd_Submit));
        // server.lastCode is the code the server issued. With it, the reset finishes the screen,
        // and an API login with the md5 of the new password answers "ok" as its first element.
        type(f, R.id.forget_verification, server.lastCode());
        f.findViewById(R.id.forget_pwd_Submit).performClick();
        await(f::isFinishing);
        assertEquals("ok", call(api -> api.login("ann@mail.example", null, null, null,
                StandardUtil.md5("newpass1"), "data"))[0]);
    }
}
