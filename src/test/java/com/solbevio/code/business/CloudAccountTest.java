/*
 * Exercises login and registration through ApiImpl against a CloudStubServer that CloudTestBase
 * starts for each test, then reads back what JsonBusiness stored through DataEngine, PrefsUtil and
 * RemindWeightDBUtil. The private helpers turn the three-slot reply array, the stored roles and
 * the stored reminders into compact values that the assertions compare as a whole. The login test
 * also shows that unit and reminder changes sent to the server come back on the next login, and
 * that an expired session reaches ApiImpl.onTokenOver while the listener still gets the failure.
 */
package com.solbevio.code.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalletec.btcontrol.code.R;
import com.solbevio.code.db.RemindWeightDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.HeadInfo;
import com.solbevio.mode.RemindeWeightTimeInfo;
import com.solbevio.mode.RoleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Account jobs against the cloud stand-in: log in (J6) and register (J5); the screens' side and the
 * password reset (J7) are in AccountScreensTest.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest extends CloudTestBase {

    /**
     * Joins the three reply slots, which for a failure are status, message and code, so a failure
     * compares as one string such as "fail||2".
     */
    private String failure(Object[] r) {
        return r[0] + "|" + r[1] + "|" + r[2];
    }

    /**
     * Ids of every stored role, in the order findRoleALL returns them.
     */
    private int[] roleIds() {
        List<RoleInfo> roles = DataEngine.getInstance(ctx).findRoleALL();
        int[] ids = new int[roles.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = roles.get(i).getId();
        return ids;
    }

    /**
     * One "id time open" string per stored reminder of the account, for example "1 08:00 0".
     */
    private List<String> reminders(int accountId) {
        List<String> out = new ArrayList<>();
        for (RemindeWeightTimeInfo r : RemindWeightDBUtil.getInstance(ctx).findWeightRemindAllByAccountId(accountId)) {
            out.add(r.getId() + " " + r.getRemind_time() + " " + r.getIs_open());
        }
        return out;
    }

    @Test
    public void logInStoresAccountTokenUnitsRemindersAndMembers() throws Exception {
        int id = server.addAccount("ann@mail.example", "secret1");
        int ann = server.addRole(id, "Ann"), bob = server.addRole(id, "Bob");
        String wrong = StandardUtil.md5("wrong1");
        // An unknown email fails with code 306 and the app's message string for that code.
        assertEquals("fail|" + ctx.getString(R.string.handler306) + "|306",
                failure(call(api -> api.login("nobody@mail.example", null, null, null, wrong, "data"))));

        login("ann@mail.example", "secret1");
        DataEngine engine = DataEngine.getInstance(ctx);
        assertEquals(id, engine.getAccount().getId());
        // The plain password is kept locally, not the digest that was sent.
        assertEquals("secret1", engine.getAccount().getPassword());
        HeadInfo head = PrefsUtil.getInstance(ctx).getHeadInfo();
        assertNotNull(head.getToken());
        // far from the 7 days at which NewMainActivity.tokenCheck logs in again
        assertTrue(Long.parseLong(head.getToken_expirytime()) > System.currentTimeMillis() + 8 * 86400000L);
        // Both roles come back in creation order, and the first becomes the main role.
        assertArrayEquals(new int[]{ann, bob}, roleIds());
        assertEquals(ann, engine.getMainRole().getId());
        // A first login stores three default reminders, all switched off.
        assertEquals("[1 08:00 0, 2 12:00 0, 3 18:00 0]", reminders(id).toString());

        // units and reminders saved on the server come back with the next login
        assertEquals("ok", call(api -> api.updateUnit(1401, 1403))[0]);
        RemindeWeightTimeInfo remind = new RemindeWeightTimeInfo();
        remind.setId(2);
        remind.setRemind_time("07:30");
        remind.setIs_open(1);
        ArrayList<RemindeWeightTimeInfo> list = new ArrayList<>();
        list.add(remind);
        assertEquals("ok", call(api -> api.updateRemind(list))[0]);
        login("ann@mail.example", "secret1");
        assertEquals(1403, engine.getWeightUnit());
        assertEquals(1401, engine.getLengthUnit());
        // The server's reminder list replaces the local one, so only the edited reminder remains.
        assertEquals("[2 07:30 1]", reminders(id).toString());

        // an expired session answers code 2, which ApiImpl turns into onTokenOver
        server.expireTokens();
        final int[] over = {0};
        // An anonymous subclass counts onTokenOver calls; the listener still gets the failure,
        // with an empty message and code 2.
        Object[] r = call(new ApiImpl(ctx) {
            @Override
            protected void onTokenOver() {
                over[0]++;
            }
        }, ApiImpl::getRoles);
        assertEquals("fail||2", failure(r));
        assertEquals(1, over[0]);
    }

    @Test
    public void registerStoresTheAccountWithDefaultUnitAndReminders() throws Exception {
        // The reply data is passed straight to JsonBusiness.onRegist, which stores the new
        // account.
        Object[] r = call(api -> api.regist("bo@mail.example", "first1", null));
        // On failure the message and code are appended, so the assertion text shows why the
        // request failed.
        assertEquals("ok", r[0] + (r[0].equals("ok") ? "" : " " + r[1] + " " + r[2]));
        new JsonBusiness(ctx).onRegist(r[1]);
        DataEngine engine = DataEngine.getInstance(ctx);
        assertTrue(engine.isAccountLogined());
        assertEquals("bo@mail.example", engine.getAccount().getEmail());
        // A new account starts with weight unit 1400 and the three default reminders.
        assertEquals(1400, engine.getWeightUnit());
        assertEquals(3, reminders(engine.getAccount().getId()).size());
    }
}
