/*
 * Tests DataEngine's storage on Robolectric's SQLite database: the guest set-up, hand-entered
 * weights with their BMI and day and week averages, deleting records, reminders and alarms,
 * log-out and the table reset at the next login. freshApp nulls the app's singleton fields, resets
 * the picture path, clears FileProvider's root cache and drops LocalBroadcastManager, so each test
 * that calls it, here and in the other test classes, runs against its own context. rows() reads
 * raw SQL results as pipe-joined strings for whole-list comparisons, while record() and role()
 * build the inputs that the engine methods take.
 */
package com.solbevio.code.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;

import com.dalletec.btcontrol.code.R;
import com.solbevio.btcontrol.helper.AlarmBusiness;
import com.solbevio.code.bean.DataBean;
import com.solbevio.code.db.DBUtil;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.AccountInfo;
import com.solbevio.mode.RemindeWeightTimeInfo;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Storage jobs through DataEngine on the real SQLite database, as the screens call them.
 */
@RunWith(RobolectricTestRunner.class)
public class DbDataEngineTest {

    private Context ctx;
    private DataEngine engine;

    /**
     * The app's singletons keep the context of the first test; each test starts from fresh ones.
     */
    public static Context freshApp() throws Exception {
        // For each class listed under com.solbevio, every static field whose type is the class
        // itself is set to null, so the next getInstance builds a new object with this test's
        // context.
        for (String name : new String[]{"code.engine.DataEngine", "code.db.DBUtil", "code.db.RoleDBUtil",
                "code.db.RoleDataDBUtil", "code.db.RoleDataDayDBUtil", "code.db.RoleDataWeekDBUtil",
                "code.db.RoleDataMonthDBUtil", "code.db.SyncDataDBUtil", "code.db.RemindWeightDBUtil",
                "code.db.PushDataDBUtil", "code.db.WeightTmpDB", "code.business.ScaleParser",
                "code.business.SyncBusiness", "code.business.JsonBusiness", "code.engine.HttpsEngine",
                "code.util.PrefsUtil", "code.util.StandardUtil", "code.util.CacheUtil", "code.engine.CsBtEngine",
                "btcontrol.newversion.utils.SharedPreferencesUnit", "btcontrol.newversion.utils.Account"}) {
            Class<?> c = Class.forName("com.solbevio." + name);
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // each test has its own storage folder; FileUtil's path and FileProvider's roots keep the first they saw
        com.solbevio.code.util.FileUtil.PATH_PICTURE = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/dalletec/picture";
        // FileProvider keeps its parsed path roots in the static sCache map; clearing it makes
        // them be read again for the new storage folder.
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // receivers that earlier tests' screens registered stay with the old broadcast manager
        Field broadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Each row as its columns joined by "|".
     */
    public static List<String> rows(Context ctx, String sql, String... args) {
        // DBUtil.query runs the raw SQL on the app's database; the cursor is closed once every row
        // has been read.
        Cursor c = DBUtil.getInstance(ctx).query(sql, args);
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                // Columns are joined by "|" with none before the first; float columns go through
                // getFloat, so a weight prints as 65.0, and the others go through getString.
                b.append(i == 0 ? "" : "|").append(c.getType(i) == Cursor.FIELD_TYPE_FLOAT
                        ? String.valueOf(c.getFloat(i)) : c.getString(i));
            }
            out.add(b.toString());
        }
        c.close();
        return out;
    }

    /**
     * Builds a record for account 3 with the given id, time, weight, BMI and fat, and a sync time
     * of all zeros; id 0 is used for records that were never uploaded.
     */
    static RoleDataInfo record(int roleId, long id, String time, float weight, float bmi, float fat) {
        RoleDataInfo d = new RoleDataInfo();
        d.setId(id);
        d.setAccount_id(3);
        d.setRole_id(roleId);
        d.setWeight_time(time);
        d.setWeight(weight);
        d.setBmi(bmi);
        d.setAxunge(fat);
        d.setSync_time("0000-00-00 00:00:00");
        return d;
    }

    private RoleInfo role(int id, int accountId, int height) {
        RoleInfo r = new RoleInfo();
        r.setId(id);
        r.setAccount_id(accountId);
        r.setHeight(height);
        r.setSex("男");
        r.setNickname("r" + id);
        return r;
    }

    /**
     * Logging in here only sets an account with the given id on the engine; no token or server is
     * involved.
     */
    private void login(int accountId) {
        AccountInfo a = new AccountInfo();
        a.setId(accountId);
        engine.setAccount(a);
    }

    @Before
    public void setUp() throws Exception {
        ctx = freshApp();
        engine = DataEngine.getInstance(ctx);
    }

    @Test
    public void guestGetsTheVisitorAsCurrentAndMainRole() {
        // A fresh app has no main role until the visitor account is created.
        assertFalse(engine.hasMainRole());
        engine.creatVisitorAccount();

        // The visitor is a single role: id -1, account 0, the app's visitor name, height 160 and a
        // fixed birthday.
        assertEquals(Collections.singletonList("-1|0|" + ctx.getString(R.string.visitor) + "|160|1990-01-01"),
                rows(ctx, "select id,account_id,nickname,height,birthday from cs_role"));
        // The visitor also becomes the current role, and findRoleALL lists it.
        assertEquals(-1, engine.getCurRole().getId());
        assertTrue(engine.isVisitor());
        assertFalse(engine.isAccountLogined());
        assertEquals(-1, engine.findRoleALL().get(0).getId());
    }

    @Test
    public void handEnteredWeightIsStoredAndAveraged() {
        login(3);
        RoleInfo me = role(7, 3, 170);
        me.setWeight_goal(60f);
        engine.storeRole(me);
        // BMI = 65 / 1.7² = 22.49, stored as 22.5; the row also holds productid 101, isdelete 0
        // and the scale weight and property as given.
        RoleDataInfo a = engine.onAddWeight(65f, "65.0", (byte) 1, me);
        assertEquals(Collections.singletonList("0|7|3|65.0|22.5|101|0|65.0|1"), rows(ctx,
                "select id,role_id,account_id,weight,bmi,productid,isdelete,scaleweight,scaleproperty from cs_role_data"));
        assertEquals(65f, engine.getRoleData().getWeight(), 0);
        // The detail screen's row: obesity degree against the standard weight (170 - 80) * 0.7, and
        // 5 kg over the goal shown with the same sign as on the dashboard.
        DataBean row = RoleDataDBUtil.getInstance(ctx).findDataIndexByRoleId(me, 1, ctx).get(0);
        // The standard weight is (170 - 80) × 0.7 = 63 kg, so the obesity degree is (65 - 63) / 63
        // = 3.17 %.
        assertEquals(3.17f, row.getCorpulent(), 0.01f);
        // 65 kg against a 60 kg goal is 5 kg over.
        assertTrue(engine.getGoalCompare(a).startsWith("+5"));
        assertEquals(engine.getGoalCompare(a), engine.getGoalCompare(row, 7));
        // A BMI above 40 is stored as 40.
        assertEquals(40f, engine.onAddWeight(100f, "100.0", (byte) 1, role(8, 3, 150)).getBmi(), 0);

        String day = a.getWeight_time().substring(0, 10);
        // A second time on the same day that differs from the first: midnight, or one second after
        // it if the first weighing was exactly at midnight.
        String earlier = a.getWeight_time().endsWith(" 00:00:00") ? day + " 00:00:01" : day + " 00:00:00";
        engine.storeRoleData(record(7, 0, earlier, 67f, 23.2f, 20f));
        // parseLocalRoleData rebuilds role 7's day and week summaries for each listed day.
        engine.parseLocalRoleData(7, new ArrayList<>(Collections.singletonList(day)));

        // Zero values are left out of the mean: only one record has a fat value.
        assertEquals(Collections.singletonList(day + "|66.0|22.85|20.0|3"),
                rows(ctx, "select weight_time,weight,bmi,axunge,account_id from cs_role_data_day where role_id=7"));
        // The week row is dated with the second entry of getWeekDateRange for that day.
        assertEquals(Collections.singletonList(TimeUtil.getWeekDateRange(day)[1] + "|66.0|22.85"),
                rows(ctx, "select weight_time,weight,bmi from cs_role_data_week where role_id=7"));
        // Role 8 got no summary: its day was not rebuilt.
        assertEquals(0, rows(ctx, "select * from cs_role_data_day where role_id=8").size());
    }

    @Test
    public void deletingRemovesOrMarksAndRebuildsTheAverages() {
        login(3);
        RoleDataDBUtil dao = RoleDataDBUtil.getInstance(ctx);
        // Two records on the same day: id 0 exists only here, id 501 is already on the server.
        RoleDataInfo local = record(7, 0, "2024-03-05 10:00:00", 60f, 21f, 0);
        RoleDataInfo uploaded = record(7, 501, "2024-03-05 08:00:00", 62f, 21.5f, 0);
        engine.storeRoleData(local);
        engine.storeRoleData(uploaded);
        engine.parseLocalRoleData(7, new ArrayList<>(Collections.singletonList("2024-03-05")));
        // The day's average weight is (60 + 62) / 2 = 61.0.
        assertEquals(Collections.singletonList("2024-03-05|61.0"),
                rows(ctx, "select weight_time,weight from cs_role_data_day"));

        // Never uploaded: the row goes (HistoryDataAdpter.onDelete).
        dao.removeRoleData(local.getRole_id(), local.getWeight_time());
        engine.parseDeleteRoleData(local);
        assertEquals(Collections.singletonList("501|0"), rows(ctx, "select id,isdelete from cs_role_data"));
        // Only the 62 kg record remains on that day.
        assertEquals(Collections.singletonList("2024-03-05|62.0"),
                rows(ctx, "select weight_time,weight from cs_role_data_day"));

        // Uploaded: the row stays, marked, until the server has deleted it.
        uploaded.setIsdelete(1);
        dao.modifyRoleDataByTime(uploaded);
        engine.parseDeleteRoleData(uploaded);
        assertEquals(Collections.singletonList("501|1"), rows(ctx, "select id,isdelete from cs_role_data"));
        // The marked row is listed for deletion on the server and left out of the records still to
        // upload.
        assertEquals(Collections.singletonList(501L), engine.findDeleteRoleDatasByRoleId(7));
        assertEquals(0, engine.findUnSyncRoleDatasByRoleId(7).size());
        // No record left for the day or the week: both summaries are deleted, not zeroed.
        assertEquals(0, rows(ctx, "select * from cs_role_data_day").size());
        assertEquals(0, rows(ctx, "select * from cs_role_data_week").size());
        // A marked row does not count as the latest record either.
        assertEquals(null, dao.findLastRoleDataByRoleId(7));
    }

    @Test
    public void logOutResetsAndANewAccountGetsDefaultReminders() {
        login(5);
        RoleInfo me = role(7, 5, 170);
        engine.storeRole(me);
        engine.setRole(me);
        engine.setMainRole(me);
        engine.setWeightUnit(1401);
        engine.setLengthUnit(1401);
        engine.storeRoleData(record(7, 0, "2024-03-05 10:00:00", 60f, 21f, 0));
        // A null list stores the three default reminders for account 5.
        engine.storeRemindWeightTime(null, 5);
        assertEquals(Arrays.asList("1|5|08:00|0", "2|5|12:00|0", "3|5|18:00|0"),
                rows(ctx, "select id,account_id,remind_time,is_open from cs_remind_weight"));
        // A list from the server replaces the stored reminder of the same id.
        RemindeWeightTimeInfo early = new RemindeWeightTimeInfo();
        early.setId(2);
        early.setAccount_id(5);
        early.setRemind_time("07:30");
        early.setIs_open(1);
        engine.storeRemindWeightTime(new ArrayList<>(Collections.singletonList(early)), 5);
        assertEquals("07:30|1", rows(ctx, "select remind_time,is_open from cs_remind_weight where id=2").get(0));
        // Only the reminder switched on gets an alarm.
        AlarmBusiness.setAllAlarm(ctx);
        // Only reminder 2 is switched on, so exactly one alarm is scheduled.
        assertEquals(1, shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        // loginOut clears the account and roles and sets both units back to 1400.
        engine.loginOut();
        assertFalse(engine.isAccountLogined());
        assertFalse(engine.hasMainRole());
        assertEquals(0, engine.getCurRole().getId());
        assertEquals(1400, engine.getWeightUnit());
        assertEquals(1400, engine.getLengthUnit());
        // The roles are gone while the weight row stays until clearTables runs.
        assertEquals(0, rows(ctx, "select * from cs_role").size());
        assertEquals(1, rows(ctx, "select * from cs_role_data").size());

        // The next login empties the user tables before storing the new account.
        engine.clearTables();
        for (String table : new String[]{"cs_role_data", "cs_remind_weight"}) {
            assertEquals(table, 0, rows(ctx, "select * from " + table).size());
        }
        // An empty list also gets the three defaults, now for account 6.
        engine.storeRemindWeightTime(new ArrayList<RemindeWeightTimeInfo>(), 6);
        assertEquals(Arrays.asList("1|6|08:00|0", "2|6|12:00|0", "3|6|18:00|0"),
                rows(ctx, "select id,account_id,remind_time,is_open from cs_remind_weight"));
    }
}
