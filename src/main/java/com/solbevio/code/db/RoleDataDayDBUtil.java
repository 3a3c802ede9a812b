/*
 * Stores and reads per-day body measurements for a role in the cs_role_data_day table, through the
 * shared DBUtil helper. Writes copy each RoleDataInfo field into ContentValues under its column
 * name and pass them to DBUtil. Reads run a select * and map cursor columns by position back into
 * RoleDataInfo, so every read depends on the column order in the create statement. Read methods
 * lock on the shared DBUtil instance, so they serialize with other code that synchronizes on it;
 * the write methods do not take that lock.
 */
package com.solbevio.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solbevio.mode.RoleDataInfo;

import java.util.ArrayList;

public class RoleDataDayDBUtil {

    /**
     * Set lazily by getInstance. The constructor is also public, so other instances can exist
     * besides this one, and all of them share the DBUtil from DBUtil.getInstance.
     */
    private static RoleDataDayDBUtil instance;
    private DBUtil mDbUtil;

    private static final String TABLE_NAME = "cs_role_data_day";
    /**
     * Only used to reach RoleDataDBUtil in findRoleDataBetweenTimeLess.
     */
    private Context mContext;

    /**
     * This column order fixes the cursor indexes every reader uses: id is 0, weight 1, weight_time
     * 2, and so on to sync_time at 13. Adding or moving a column shifts those indexes. No primary
     * key or unique constraint is declared, so the same day and role can be inserted twice.
     */
    public static final String CREATE_TABLE_ROLE_DATA_DAY = "create table if not exists " + TABLE_NAME + "(" +
            "id bigint not null, " +
            "weight float null," +
            "weight_time date null," +
            "bmi float null," +
            "axunge float null," +
            "bone float null," +
            "muscle float null," +
            "water float null," +
            "metabolism float null," +
            "body_age float null," +
            "viscera float null," +
            "account_id integer not null, " +
            "role_id integer not null," +
            "sync_time date null" +
            ")";

    public RoleDataDayDBUtil(Context context) {
        this.mDbUtil = DBUtil.getInstance(context);
        this.mContext = context;
    }

    public static RoleDataDayDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new RoleDataDayDBUtil(context);
        }
        return instance;
    }


    /**
     * 添加RoleDataInfo的某日数据
     */
    public long createRoleDataDay(RoleDataInfo roleDataInfo) {
        // Fills all fourteen columns, including id, which comes from the object and is not
        // generated here.
        ContentValues cv = new ContentValues();
        cv.put("id", roleDataInfo.getId());
        cv.put("weight", roleDataInfo.getWeight());
        cv.put("weight_time", roleDataInfo.getWeight_time());
        cv.put("bmi", roleDataInfo.getBmi());
        cv.put("axunge", roleDataInfo.getAxunge());
        cv.put("bone", roleDataInfo.getBone());
        cv.put("muscle", roleDataInfo.getMuscle());
        cv.put("water", roleDataInfo.getWater());
        cv.put("metabolism", roleDataInfo.getMetabolism());
        cv.put("body_age", roleDataInfo.getBody_age());
        cv.put("viscera", roleDataInfo.getViscera());
        cv.put("account_id", roleDataInfo.getAccount_id());
        cv.put("role_id", roleDataInfo.getRole_id());
        cv.put("sync_time", roleDataInfo.getSync_time());
        return mDbUtil.insert(TABLE_NAME, cv);
    }

    /**
     * 删除某用户所有日数据
     */
    public int removeRoleDataDay(int roleId) {
        // Removes every day row for the role, for every date, and returns DBUtil.delete's result.
        return mDbUtil.delete(TABLE_NAME, "role_id=?", new String[]{String.valueOf(roleId)});
    }

    /**
     * 删除RoleDataInfo的某日数据
     *
     * @param weightTime 称重时间
     */
    public int removeRoleDataDayByTimeAndRoleId(String weightTime, int roleId) {
        // Both values must match. weight_time is compared as exact text, so a value in a different
        // format from the stored one matches nothing.
        return mDbUtil.delete(TABLE_NAME, "weight_time=? and role_id=?", new String[]{weightTime, String.valueOf(roleId)});
    }

    /**
     * 修改RoleDataInfo的某日数据
     */
    public int modifyRoleDataDay(RoleDataInfo roleDataInfo) {
        ContentValues cv = new ContentValues();
        cv.put("id", roleDataInfo.getId());
        cv.put("weight", roleDataInfo.getWeight());
        cv.put("weight_time", roleDataInfo.getWeight_time());
        cv.put("bmi", roleDataInfo.getBmi());
        cv.put("axunge", roleDataInfo.getAxunge());
        cv.put("bone", roleDataInfo.getBone());
        cv.put("muscle", roleDataInfo.getMuscle());
        cv.put("water", roleDataInfo.getWater());
        cv.put("metabolism", roleDataInfo.getMetabolism());
        cv.put("body_age", roleDataInfo.getBody_age());
        cv.put("viscera", roleDataInfo.getViscera());
        cv.put("account_id", roleDataInfo.getAccount_id());
        cv.put("role_id", roleDataInfo.getRole_id());
        cv.put("sync_time", roleDataInfo.getSync_time());
        // Passes weight_time and role_id to DBUtil.update rather than the id. Those same values
        // are also written back through cv.
        return mDbUtil.update(TABLE_NAME, roleDataInfo.getWeight_time(), roleDataInfo.getRole_id(), cv);
    }

    /**
     * 根据用户id查找RoleDataInfo的所有日数据
     */
    public ArrayList<RoleDataInfo> findRoleDataDayAllByRoleId(int roleId) {
        synchronized (mDbUtil) {
            ArrayList<RoleDataInfo> roleDatas = new ArrayList<RoleDataInfo>();
            // roleId is an int concatenated into the SQL. There is no ORDER BY, so the list
            // follows the order SQLite returns, and it is empty when the role has no rows.
            Cursor c = mDbUtil.query("select * from " + TABLE_NAME + " where role_id=" + roleId);

            while (c.moveToNext()) {
                RoleDataInfo tempInfo = new RoleDataInfo();
                tempInfo.setId(c.getInt(0));
                tempInfo.setWeight(c.getFloat(1));
                tempInfo.setWeight_time(c.getString(2));
                tempInfo.setBmi(c.getFloat(3));
                tempInfo.setAxunge(c.getFloat(4));
                tempInfo.setBone(c.getFloat(5));
                tempInfo.setMuscle(c.getFloat(6));
                tempInfo.setWater(c.getFloat(7));
                tempInfo.setMetabolism(c.getFloat(8));
                tempInfo.setBody_age(c.getFloat(9));
                tempInfo.setViscera(c.getFloat(10));
                tempInfo.setAccount_id(c.getInt(11));
                tempInfo.setRole_id(c.getInt(12));
                tempInfo.setSync_time(c.getString(13));
                roleDatas.add(tempInfo);
            }
            c.close();
            return roleDatas;
        }
    }

    /**
     * 找出RoleDataInfo中最早的数据
     */
    public RoleDataInfo finEarliestRoleDataByRoleId(int roleId) {
        synchronized (mDbUtil) {
            // Created before the query, so a role with no rows still gets a non-null RoleDataInfo
            // holding only default field values. A null check cannot detect that there is no data.
            RoleDataInfo roleData = new RoleDataInfo();
            Cursor c = mDbUtil.query("select * from " + TABLE_NAME
                    + " where role_id=" + roleId + " order by weight_time asc limit 0,1");
            while (c.moveToNext()) {
                roleData.setId(c.getInt(0));
                roleData.setWeight(c.getFloat(1));
                roleData.setWeight_time(c.getString(2));
                roleData.setBmi(c.getFloat(3));
                roleData.setAxunge(c.getFloat(4));
                roleData.setBone(c.getFloat(5));
                roleData.setMuscle(c.getFloat(6));
                roleData.setWater(c.getFloat(7));
                roleData.setMetabolism(c.getFloat(8));
                roleData.setBody_age(c.getFloat(9));
                roleData.setViscera(c.getFloat(10));
                roleData.setAccount_id(c.getInt(11));
                roleData.setRole_id(c.getInt(12));
                roleData.setSync_time(c.getString(13));
            }
            c.close();
            return roleData;
        }
    }

    /**
     * 找出指定日期时间前一次有效数据(体重大于0的)
     */
    public RoleDataInfo findLastRoleDataByTimeAndRoleId(String weighttime, int roleId) {
        synchronized (mDbUtil) {
            // Stays null when no row matches.
            RoleDataInfo result = null;
            // datetime(?) turns the argument into "YYYY-MM-DD HH:MM:SS". When rows store text, the
            // comparison is done on text. A stored "YYYY-MM-DD" for the argument's own day sorts
            // below "YYYY-MM-DD 00:00:00" because it is a shorter prefix, so that day's row counts
            // as earlier. weight>0 skips zero-weight rows, and desc with limit 0,1 keeps the
            // latest qualifying row.
            Cursor c = mDbUtil.query("select * from " + TABLE_NAME
                    + " where role_id=" + roleId + " and weight_time" +
                    "<datetime(?) and weight>0 order by weight_time desc limit 0,1",
                    new String[]{String.valueOf(weighttime)});
            while (c.moveToNext()) {
                result = new RoleDataInfo();
                result.setId(c.getInt(0));
                result.setWeight(c.getFloat(1));
                result.setWeight_time(c.getString(2));
                result.setBmi(c.getFloat(3));
                result.setAxunge(c.getFloat(4));
                result.setBone(c.getFloat(5));
                result.setMuscle(c.getFloat(6));
                result.setWater(c.getFloat(7));
                result.setMetabolism(c.getFloat(8));
                result.setBody_age(c.getFloat(9));
                result.setViscera(c.getFloat(10));
                result.setAccount_id(c.getInt(11));
                result.setRole_id(c.getInt(12));
                result.setSync_time(c.getString(13));
            }
            c.close();
            return result;
        }
    }

    /**
     * 查询用户两个时间内日的数据
     */
    public ArrayList<RoleDataInfo> findRoleDataDayBetweenTime(int roleId, String startTime, String endTime) {
        synchronized (mDbUtil) {
            ArrayList<RoleDataInfo> roleDatas = new ArrayList<RoleDataInfo>();
            // Gets its own handle from DBUtil instead of using DBUtil.query, and closes it after
            // the cursor.
            SQLiteDatabase db = mDbUtil.getWritableDatabase();
            Cursor c = db.rawQuery("select * from " + TABLE_NAME
                    + " where weight_time Between ? and ? and role_id=" + roleId,
                    new String[]{String.valueOf(startTime), String.valueOf(endTime)});
            while (c.moveToNext()) {
                RoleDataInfo tempInfo = new RoleDataInfo();
                tempInfo.setId(c.getInt(0));
                tempInfo.setWeight(c.getFloat(1));
                tempInfo.setWeight_time(c.getString(2));
                tempInfo.setBmi(c.getFloat(3));
                tempInfo.setAxunge(c.getFloat(4));
                tempInfo.setBone(c.getFloat(5));
                tempInfo.setMuscle(c.getFloat(6));
                tempInfo.setWater(c.getFloat(7));
                tempInfo.setMetabolism(c.getFloat(8));
                tempInfo.setBody_age(c.getFloat(9));
                tempInfo.setViscera(c.getFloat(10));
                tempInfo.setAccount_id(c.getInt(11));
                tempInfo.setRole_id(c.getInt(12));
                tempInfo.setSync_time(c.getString(13));
                roleDatas.add(tempInfo);
            }
            c.close();
            db.close();
            return roleDatas;
        }
    }

    public ArrayList<RoleDataInfo> findRoleDataBetweenTimeLess(int roleId, String startTime, String endTime) {
        // Passes this table and its weight_time column to RoleDataDBUtil, so the range logic there
        // is shared with other tables.
        return RoleDataDBUtil.getInstance(mContext).findRoleDataBetweenTimeLess(TABLE_NAME, "weight_time", roleId, startTime, endTime);
    }

    /**
     * 查询本月的日数据
     */
    public ArrayList<RoleDataInfo> findRoleDataDayInMonth(int roleId) {
        synchronized (mDbUtil) {
            ArrayList<RoleDataInfo> roleDatas = new ArrayList<RoleDataInfo>();
            // date('now', 'localtime', 'start of month') gives the first day of the device's
            // current month as "YYYY-MM-01". There is no upper bound, so rows dated later, even in
            // later months, are also returned.
            Cursor c = mDbUtil.query("select * from " + TABLE_NAME + " where weight_time >= date('now', 'localtime', 'start of month')"
                    + " and role_id=" + roleId);
            while (c.moveToNext()) {
                RoleDataInfo tempInfo = new RoleDataInfo();
                tempInfo.setId(c.getInt(0));
                tempInfo.setWeight(c.getFloat(1));
                tempInfo.setWeight_time(c.getString(2));
                tempInfo.setBmi(c.getFloat(3));
                tempInfo.setAxunge(c.getFloat(4));
                tempInfo.setBone(c.getFloat(5));
                tempInfo.setMuscle(c.getFloat(6));
                tempInfo.setWater(c.getFloat(7));
                tempInfo.setMetabolism(c.getFloat(8));
                tempInfo.setBody_age(c.getFloat(9));
                tempInfo.setViscera(c.getFloat(10));
                tempInfo.setAccount_id(c.getInt(11));
                tempInfo.setRole_id(c.getInt(12));
                tempInfo.setSync_time(c.getString(13));
                roleDatas.add(tempInfo);
            }
            c.close();
            return roleDatas;
        }
    }

    /**
     * 根据用户id查找RoleDataInfo的日数据
     */
    public RoleDataInfo findRoleDataDayById(int roleId) {
        synchronized (mDbUtil) {
            RoleDataInfo result = null;
            // Filters on role_id, not id. With several rows the loop overwrites result, so the
            // last row read is returned, or null if there is none.
            Cursor c = mDbUtil.query("select * from " + TABLE_NAME + " where role_id=?", new String[]{roleId + ""});
            while (c.moveToNext()) {
                result = new RoleDataInfo();
                result.setId(c.getInt(0));
                result.setWeight(c.getFloat(1));
                result.setWeight_time(c.getString(2));
                result.setBmi(c.getFloat(3));
                result.setAxunge(c.getFloat(4));
                result.setBone(c.getFloat(5));
                result.setMuscle(c.getFloat(6));
                result.setWater(c.getFloat(7));
                result.setMetabolism(c.getFloat(8));
                result.setBody_age(c.getFloat(9));
                result.setViscera(c.getFloat(10));
                result.setAccount_id(c.getInt(11));
                result.setRole_id(c.getInt(12));
                result.setSync_time(c.getString(13));
            }
            c.close();
            return result;
        }
    }

    /**
     * 通过时间和用户id查找RoleDataInfo
     */
    public RoleDataInfo findRoleDataDay(String weight_time, int roleId) {
        synchronized (mDbUtil) {
            RoleDataInfo result = null;
            // Needs an exact text match on weight_time plus role_id. If duplicates exist, the last
            // row read wins; null means no match.
            Cursor c = mDbUtil.query("select * from " + TABLE_NAME + " where weight_time=? and role_id=?", new String[]{weight_time, String.valueOf(roleId)});
            while (c.moveToNext()) {
                result = new RoleDataInfo();
                result.setId(c.getInt(0));
                result.setWeight(c.getFloat(1));
                result.setWeight_time(c.getString(2));
                result.setBmi(c.getFloat(3));
                result.setAxunge(c.getFloat(4));
                result.setBone(c.getFloat(5));
                result.setMuscle(c.getFloat(6));
                result.setWater(c.getFloat(7));
                result.setMetabolism(c.getFloat(8));
                result.setBody_age(c.getFloat(9));
                result.setViscera(c.getFloat(10));
                result.setAccount_id(c.getInt(11));
                result.setRole_id(c.getInt(12));
                result.setSync_time(c.getString(13));
            }
            c.close();
            return result;
        }
    }
}
