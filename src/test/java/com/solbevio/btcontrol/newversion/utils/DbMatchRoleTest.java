/*
 * Tests how a scale reading that has no member is matched to a member of account 3. The matching
 * is done by RoleDBUtil.matchRole, DataEngine.matchRole and
 * DataProcessor.AddedWeightData.onDataMatch. setUp creates four members and stores readings on
 * successive days, so that for each member only its newest reading decides. match() joins the ids
 * of the matched roles into a string such as "12". onDataMatch() turns the callback into "matched
 * N" or "choose ids" and pumps the main looper until one arrives.
 */
package com.solbevio.btcontrol.newversion.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.solbevio.code.db.RoleDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.engine.DbDataEngineTest;
import com.solbevio.mode.AccountInfo;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A scale reading without a member is given to the member whose latest weight is within 3 kg.
 */
@RunWith(RobolectricTestRunner.class)
public class DbMatchRoleTest {

    private Context ctx;
    private DataEngine engine;

    @Before
    public void setUp() throws Exception {
        ctx = DbDataEngineTest.freshApp();
        engine = DataEngine.getInstance(ctx);
        AccountInfo account = new AccountInfo();
        account.setId(3);
        engine.setAccount(account);
        // Latest weights: 1 -> 60, 2 -> 62.5, 3 none, 4 -> 70 (its older 61 does not count).
        float[][] weights = {{1, 60}, {2, 62.5f}, {4, 61}, {4, 70}};
        // Ids 1 to 4 all belong to account 3. Role 3 is given no reading.
        for (int id = 1; id <= 4; id++) {
            RoleInfo r = new RoleInfo();
            r.setId(id);
            r.setAccount_id(3);
            engine.storeRole(r);
        }
        for (int i = 0; i < weights.length; i++) {
            // The date "2024-03-0" + (i + 1) gives days 01 to 04, so later rows are newer. For
            // example, {4, 70} at index 3 gets 03-04 and outranks {4, 61} at 03-03. The
            // single-digit day only works for up to 9 rows.
            engine.storeRoleData(reading(weights[i][1], (int) weights[i][0], "2024-03-0" + (i + 1) + " 08:00:00"));
        }
    }

    private static RoleDataInfo reading(float weight, int roleId, String time) {
        RoleDataInfo d = new RoleDataInfo();
        d.setAccount_id(3);
        d.setRole_id(roleId);
        d.setWeight(weight);
        d.setWeight_time(time);
        return d;
    }

    /**
     * Ids are joined with no separator, which stays readable only while every id is a single
     * digit. For example, roles 1 and 2 give "12".
     */
    private static String ids(List<RoleInfo> roles) {
        StringBuilder b = new StringBuilder();
        for (RoleInfo r : roles) {
            b.append(r.getId());
        }
        return b.toString();
    }

    private String match(float weight) {
        // Role id 0 means no member. The time lies after every stored reading.
        return ids(RoleDBUtil.getInstance(ctx).matchRole(reading(weight, 0, "2024-03-09 08:00:00"), ctx));
    }

    private String onDataMatch(float weight, int roleId) throws InterruptedException {
        final String[] out = {null};
        DataProcessor.AddedWeightData.onDataMatch(ctx, reading(weight, roleId, "2024-03-09 08:00:00"),
                new DataProcessor.OnDataMatchCallBack() {
                    @Override
                    public void matched(RoleDataInfo roleDataInfo, RoleInfo roleInfo) {
                        out[0] = "matched " + roleInfo.getId();
                    }

                    @Override
                    public void unMatch(RoleDataInfo roleDataInfo, ArrayList<RoleInfo> roles) {
                        out[0] = "choose " + ids(roles);
                    }
                });
        // Polls for up to 5 s, sleeping 5 ms and idling the main looper on each pass so that
        // callbacks posted there run. On timeout it returns null, which fails the comparing
        // assertion.
        for (long end = System.currentTimeMillis() + 5000; out[0] == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return out[0];
    }

    @Test
    public void readingIsMatchedByRecentWeight() throws Exception {
        // 61 is within 3 kg of 60 (role 1) and of 62.5 (role 2). Role 4's newest reading is 70, 9
        // kg away, so its older 61 is ignored.
        assertEquals("12", match(61f));
        // 3 kg away on either side still matches; a role with no reading never does.
        assertEquals("12", match(63f));
        // 57 is exactly 3 kg from 60 and still matches, so the bound is inclusive. 56.9 is 3.1 kg
        // away and matches nothing.
        assertEquals("1", match(57f));
        assertEquals("", match(56.9f));
        // 69 is 1 kg from role 4's 70 and 9 kg from role 1's 60.
        assertEquals("4", match(69f));
        assertEquals(ids(engine.matchRole(61f)), match(61f));

        // A single match is assigned directly. Two matches, as with 61 kg, leave the choice
        // between those two.
        assertEquals("matched 4", onDataMatch(69f, 0));
        assertEquals("choose 12", onDataMatch(61f, 0));
        // 80 kg matches no one, so the choice covers all four members, including role 3, which has
        // no reading.
        assertEquals("choose 1234", onDataMatch(80f, 0));
        // A reading that names its member keeps it; an unknown member leaves the choice to the user.
        assertEquals("matched 2", onDataMatch(80f, 2));
        // An unknown role id gives a choice of all four, even though 61 kg alone would match only
        // roles 1 and 2.
        assertEquals("choose 1234", onDataMatch(61f, 99));
    }
}
