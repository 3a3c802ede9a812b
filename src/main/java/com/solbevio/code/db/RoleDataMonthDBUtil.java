/*
 * Stores and reads per-month body measurements for a role in cs_role_data_month, with the same
 * column layout as the day table and the shared DBUtil helper. Writes build ContentValues from a
 * RoleDataInfo and pass them to DBUtil's insert, delete or update. Updates are keyed either by id
 * or by weight_time plus role_id. Most reads take a handle from getWritableDatabase, map cursor
 * columns by position into RoleDataInfo, then close the cursor and the handle, all while locked on
 * the shared DBUtil. The range query is delegated to RoleDataDBUtil.
 */
package com.solbevio.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solbevio.mode.RoleDataInfo;

import java.util.ArrayList;

public class RoleDataMonthDBUtil {

    // 表名
    private static final String table_name = "cs_role_data_month";

    private DBUtil mDBUtil;
    /**
     * Created on the first getInstance call through the private constructor, so the Context from
     * that first call is the one kept.
     */
    private static RoleDataMonthDBUtil instance;
    /**
     * Only used to reach RoleDataDBUtil in findRoleDataMonthBetweenTime.
     */
    private Context context;

    /**
     * Uses the same fourteen columns, in the same order, as the day table. The readers below
     * depend on that order for indexes 0 to 13, and no key constraint stops a month being stored
     * twice for a role.
     */
    public static final String CREATE_TABLE_ROLE_DATA_MONTH = "create table if not exists " + table_name + " (" +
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

    private RoleDataMonthDBUtil(Context context) {
        this.context = context;
        mDBUtil = DBUtil.getInstance(context);
    }

    public static RoleDataMonthDBUtil getInstance(Context context) {
        if (null == instance) {
            instance = new RoleDataMonthDBUtil(context);
        }
        return instance;
    }


    /**
     * 添加RoleDataInfo的某月数据
     */
    public long createRoleDataMonth(RoleDataInfo roleDataInfo) {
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
        // Returns DBUtil.insert's result. The id is copied from the object, not generated here.
        return mDBUtil.insert(table_name, cv);
    }

    /**
     * 删除某个用户所有月数据（慎用）
     */
    public int removeRoleDataMonth(int roleId) {
        // Deletes every month row for the role, with no date filter.
        return mDBUtil.delete(table_name, "role_id=?", new String[]{String.valueOf(roleId)});
    }

    /**
     * 根据RoleDataInfo的月份删除RoleDataInfo
     */
    public int removeRoleDataMonthByTime(String weightTime) {
        // Filters only on weight_time, so the matching month is deleted for every role, not just
        // one.
        return mDBUtil.delete(table_name, "weight_time=?", new String[]{weightTime});
    }

    /**
     * 修改RoleDataInfo的月数据（某月数据）
     */
    public int modifyRoleDataMonth(RoleDataInfo roleDataInfo) {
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

        // Passes only the id to DBUtil.update, so weight_time and role_id in cv may differ from
        // the values already stored on that row.
        return mDBUtil.update(table_name, roleDataInfo.getId(), cv);
    }

    /**
     * Writes the same values as modifyRoleDataMonth but passes weight_time and role_id instead of
     * the id, the same way modifyRoleDataDay does for the day table.
     */
    public int modifyRoleDataMonthByTime(RoleDataInfo roleDataInfo) {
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

        return mDBUtil.update(table_name, roleDataInfo.getWeight_time(), roleDataInfo.getRole_id(), cv);
    }

    /**
     * 找出某个用户的所有月数据
     */
    public ArrayList<RoleDataInfo> findRoleDataMonthAllByRoleId(int roleId) {
        synchronized (mDBUtil) {
            ArrayList<RoleDataInfo> roleDatas = new ArrayList<RoleDataInfo>();
            SQLiteDatabase db = mDBUtil.getWritableDatabase();
            // No bound arguments are needed because the int roleId is concatenated. There is no
            // ORDER BY, and an empty list means no months are stored.
            Cursor c = db.rawQuery("select * from " + table_name + " where role_id=" + roleId, null);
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
            // Closes the handle taken from getWritableDatabase above, after the cursor has been
            // read and closed.
            db.close();
            return roleDatas;
        }
    }

    /**
     * 根据唯一id查询
     */
    public RoleDataInfo findRoleDataMonthById(int id) {
        synchronized (mDBUtil) {
            // Stays null when no row has this id. If several rows share it, the last row read is
            // returned.
            RoleDataInfo result = null;
            SQLiteDatabase db = mDBUtil.getWritableDatabase();
            Cursor c = db.rawQuery("select * from " + table_name
                    + " where id=?", new String[]{id + ""});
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
            db.close();
            return result;
        }
    }

    /**
     * 根据月份和用户id查询RoleDataInfo
     */
    public RoleDataInfo findRoleDataMonthByTime(String weight_time, int roleId) {
        synchronized (mDBUtil) {
            RoleDataInfo result = null;
            SQLiteDatabase db = mDBUtil.getWritableDatabase();
            // roleId filters role_id. weight_time must match the stored month text exactly. If the
            // month is stored twice, the last row read wins.
            Cursor c = db.rawQuery("select * from " + table_name + " where weight_time=? and role_id=?", new String[]{weight_time, String.valueOf(roleId)});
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
            db.close();
            return result;
        }
    }

    /**
     * 找出月RoleDataInfo中某时间段的数据
     */
    public ArrayList<RoleDataInfo> findRoleDataMonthBetweenTime(int roleId, String startTime, String endTime) {
        // Hands this table and its weight_time column to RoleDataDBUtil.findRoleDataBetweenTime,
        // not the Less variant that the day table's range method uses.
        return RoleDataDBUtil.getInstance(context).findRoleDataBetweenTime(table_name, "weight_time", roleId, startTime, endTime);
    }

}
