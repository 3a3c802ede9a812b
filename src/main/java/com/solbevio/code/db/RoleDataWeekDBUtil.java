/*
 * Stores and reads weekly body-measurement records per role in the cs_role_data_week table through
 * a shared DBUtil helper. One lazily created instance wraps that helper. Inserts, updates and
 * deletes go straight to DBUtil, while every read method locks on the DBUtil object, runs a select
 * * and copies each row into a RoleDataInfo by column position. Those positions follow the column
 * order in CREATE_TABLE_ROLE_DATA_WEEK, so the schema string and all five readers must change
 * together. Rows are found by id, by role_id, by the weight_time string, or by a weight_time
 * range.
 */
package com.solbevio.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.solbevio.mode.RoleDataInfo;

import java.util.ArrayList;

public class RoleDataWeekDBUtil {
    private static RoleDataWeekDBUtil instance = null;
    private Context context;
    private DBUtil mDBUtil;

    /**
     * Column order here fixes the cursor indexes used by the readers: id is 0, weight 1 and
     * weight_time 2, the body metrics are 3 to 10, then account_id is 11, role_id 12 and sync_time
     * 13. No primary key or unique constraint is declared, so two inserts for the same role and
     * weight_time both stay in the table.
     */
    public static final String CREATE_TABLE_ROLE_DATA_WEEK = "create table if not exists "
            + "cs_role_data_week" + " (id bigint not null, "
            + "weight float null,"
            + "weight_time date null,"
            + "bmi float null,"
            + "axunge float null,"
            + "bone float null,"
            + "muscle float null,"
            + "water float null,"
            + "metabolism float null,"
            + "body_age float null,"
            + "viscera float null,"
            + "account_id integer not null, "
            + "role_id integer not null,"
            + "sync_time date null"
            + ")";

    /**
     * Kept private so instances come only from getInstance; the DBUtil helper is fetched once here
     * and reused for every call.
     */
    private RoleDataWeekDBUtil(Context context) {
        mDBUtil = DBUtil.getInstance(context);
        this.context = context;
    }

    /**
     * Lazily creates the single instance without locking; the first caller's context is the one
     * kept, and contexts passed later are ignored.
     */
    public static RoleDataWeekDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new RoleDataWeekDBUtil(context);
        }
        return instance;
    }

    /**
     * Copies every field of info into a new row by column name and returns whatever DBUtil.insert
     * returns for cs_role_data_week.
     */
    public long createRoleDataWeek(RoleDataInfo info) {
        ContentValues values = new ContentValues();
        values.put("id", Long.valueOf(info.getId()));
        values.put("weight", info.getWeight());
        values.put("weight_time", info.getWeight_time());
        values.put("bmi", info.getBmi());
        values.put("axunge", info.getAxunge());
        values.put("bone", info.getBone());
        values.put("muscle", info.getMuscle());
        values.put("water", info.getWater());
        values.put("metabolism", info.getMetabolism());
        values.put("body_age", info.getBody_age());
        values.put("viscera", info.getViscera());
        values.put("account_id", info.getAccount_id());
        values.put("role_id", info.getRole_id());
        values.put("sync_time", info.getSync_time());
        return mDBUtil.insert("cs_role_data_week", values);
    }

    /**
     * Deletes every weekly row of the role and returns the count from DBUtil.delete.
     */
    public int removeRoleDataWeekByRoleId(int roleId) {
        return mDBUtil.delete("cs_role_data_week", "role_id=?", new String[]{String.valueOf(roleId)});
    }


    /**
     * Matches weight_time as an exact string, so the caller must pass it in the same format it was
     * stored in; the count of deleted rows is dropped.
     */
    public void removeRoleDataWeekByTimeAndRoleId(String time, int roleId) {
        mDBUtil.delete("cs_role_data_week", "weight_time=? and role_id=?", new String[]{time, String.valueOf(roleId)});
    }


    /**
     * Returns the newest row of the role whose weight_time is strictly earlier than time, or null
     * if there is none. Because of "order by weight_time desc limit 0,1" (offset 0, one row), the
     * loop body runs at most once. time is quoted through sqlEscapeString before it goes into
     * datetime(); if SQLite cannot parse it, datetime() yields NULL, the comparison matches
     * nothing and null is returned.
     */
    public RoleDataInfo findLastWeekRoleDataByTimeAndRoleId(String time, int roleID) {
        RoleDataInfo data = null;
        synchronized (mDBUtil) {
            Cursor cursor = mDBUtil.query("select * from " + "cs_role_data_week" + " where role_id=" + roleID + " and " + "weight_time<datetime(" + DatabaseUtils.sqlEscapeString(String.valueOf(time)) + ")" + " order by weight_time desc limit 0,1");
            while (cursor.moveToNext()) {
                data = new RoleDataInfo();
                data.setId(cursor.getInt(0));
                data.setWeight(cursor.getFloat(1));
                data.setWeight_time(cursor.getString(2));
                data.setBmi(cursor.getFloat(3));
                data.setAxunge(cursor.getFloat(4));
                data.setBone(cursor.getFloat(5));
                data.setMuscle(cursor.getFloat(6));
                data.setWater(cursor.getFloat(7));
                data.setMetabolism(cursor.getFloat(8));
                data.setBody_age(cursor.getFloat(9));
                data.setViscera(cursor.getFloat(10));
                data.setAccount_id(cursor.getInt(11));
                data.setRole_id(cursor.getInt(12));
                data.setSync_time(cursor.getString(13));
            }
            // Unlike the other readers, this one reads through mDBUtil.query and closes only the
            // cursor, not a database handle.
            cursor.close();
            return data;
        }
    }


    public int removeRoleDataWeekById(int id) {
        return mDBUtil.delete("cs_role_data_week", "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Only weight_time is matched, so rows of every role and account at that time are deleted.
     */
    public int removeRoleDataWeekByTime(String time) {
        return mDBUtil.delete("cs_role_data_week", "weight_time=?", new String[]{time});
    }

    /**
     * Builds the same full set of values as createRoleDataWeek, including id, and passes the
     * table, the record's weight_time and role_id, and the values to DBUtil.update, returning its
     * result.
     */
    public int modifyRoleDataWeek(RoleDataInfo info) {
        ContentValues values = new ContentValues();
        values.put("id", Long.valueOf(info.getId()));
        values.put("weight", info.getWeight());
        values.put("weight_time", info.getWeight_time());
        values.put("bmi", info.getBmi());
        values.put("axunge", info.getAxunge());
        values.put("bone", info.getBone());
        values.put("muscle", info.getMuscle());
        values.put("water", info.getWater());
        values.put("metabolism", info.getMetabolism());
        values.put("body_age", info.getBody_age());
        values.put("viscera", info.getViscera());
        values.put("account_id", info.getAccount_id());
        values.put("role_id", info.getRole_id());
        values.put("sync_time", info.getSync_time());
        return mDBUtil.update("cs_role_data_week", info.getWeight_time(), info.getRole_id(), values);
    }

    /**
     * role_id is an int, so joining it into the SQL cannot add arbitrary text. There is no order
     * by, so rows come back in whatever order SQLite yields. Returns an empty list, never null,
     * when the role has no rows.
     */
    public ArrayList<RoleDataInfo> findRoleDataWeekAllByRoleId(int role_id) {
        synchronized (mDBUtil) {
            ArrayList<RoleDataInfo> array = new ArrayList<RoleDataInfo>();
            SQLiteDatabase db = mDBUtil.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from " + "cs_role_data_week" + " where role_id=" + role_id, null);
            while (cursor.moveToNext()) {
                RoleDataInfo data = new RoleDataInfo();
                data.setId(cursor.getInt(0));
                data.setWeight(cursor.getFloat(1));
                data.setWeight_time(cursor.getString(2));
                data.setBmi(cursor.getFloat(3));
                data.setAxunge(cursor.getFloat(4));
                data.setBone(cursor.getFloat(5));
                data.setMuscle(cursor.getFloat(6));
                data.setWater(cursor.getFloat(7));
                data.setMetabolism(cursor.getFloat(8));
                data.setBody_age(cursor.getFloat(9));
                data.setViscera(cursor.getFloat(10));
                data.setAccount_id(cursor.getInt(11));
                data.setRole_id(cursor.getInt(12));
                data.setSync_time(cursor.getString(13));
                array.add(data);
            }
            cursor.close();
            // Closes the handle obtained from getWritableDatabase while the lock on mDBUtil is
            // still held.
            db.close();
            return array;
        }
    }

    /**
     * Looks up by id alone. Since id has no unique constraint, several rows may share it; the loop
     * then keeps overwriting data and the last row read is returned. Returns null if nothing
     * matches.
     */
    public RoleDataInfo findRoleDataWeekById(int id) {
        synchronized (mDBUtil) {
            RoleDataInfo data = null;
            SQLiteDatabase db = mDBUtil.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from " + "cs_role_data_week" + " where id=?", new String[]{"" + id});
            while (cursor.moveToNext()) {
                data = new RoleDataInfo();
                data.setId(cursor.getInt(0));
                data.setWeight(cursor.getFloat(1));
                data.setWeight_time(cursor.getString(2));
                data.setBmi(cursor.getFloat(3));
                data.setAxunge(cursor.getFloat(4));
                data.setBone(cursor.getFloat(5));
                data.setMuscle(cursor.getFloat(6));
                data.setWater(cursor.getFloat(7));
                data.setMetabolism(cursor.getFloat(8));
                data.setBody_age(cursor.getFloat(9));
                data.setViscera(cursor.getFloat(10));
                data.setAccount_id(cursor.getInt(11));
                data.setRole_id(cursor.getInt(12));
                data.setSync_time(cursor.getString(13));
            }
            cursor.close();
            db.close();
            return data;
        }
    }

    /**
     * Exact match on the weight_time text and role_id; as in findRoleDataWeekById, the last
     * matching row wins and null means no match.
     */
    public RoleDataInfo findRoleDataWeekByTimeAndRoleId(String weight_time, int role_id) {
        synchronized (mDBUtil) {
            RoleDataInfo data = null;
            SQLiteDatabase db = mDBUtil.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from " + "cs_role_data_week" + " where weight_time=? and role_id=?", new String[]{weight_time, String.valueOf(role_id)});
            while (cursor.moveToNext()) {
                data = new RoleDataInfo();
                data.setId(cursor.getInt(0));
                data.setWeight(cursor.getFloat(1));
                data.setWeight_time(cursor.getString(2));
                data.setBmi(cursor.getFloat(3));
                data.setAxunge(cursor.getFloat(4));
                data.setBone(cursor.getFloat(5));
                data.setMuscle(cursor.getFloat(6));
                data.setWater(cursor.getFloat(7));
                data.setMetabolism(cursor.getFloat(8));
                data.setBody_age(cursor.getFloat(9));
                data.setViscera(cursor.getFloat(10));
                data.setAccount_id(cursor.getInt(11));
                data.setRole_id(cursor.getInt(12));
                data.setSync_time(cursor.getString(13));
            }
            cursor.close();
            db.close();
            return data;
        }
    }

    /**********************************************************
     * Name:findRoleDataWeekBetweenTime
     * Description:查找某个角色某个时间段内的周数据
     **********************************************************
     */
    public ArrayList<RoleDataInfo> findRoleDataWeekBetweenTime(int role_id, String startDate, String endDate) {
        // BETWEEN includes both ends and compares weight_time with the two bound strings, so
        // startDate and endDate must use the stored format for the range to be right. If startDate
        // sorts after endDate, the list is empty.
        synchronized (mDBUtil) {
            ArrayList<RoleDataInfo> array = new ArrayList<RoleDataInfo>();
            SQLiteDatabase db = mDBUtil.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from " + "cs_role_data_week" + " where weight_time Between ? and  ? and role_id=" + role_id, new String[]{String.valueOf(startDate), String.valueOf(endDate)});
            while (cursor.moveToNext()) {
                RoleDataInfo data = new RoleDataInfo();
                data.setId(cursor.getInt(0));
                data.setWeight(cursor.getFloat(1));
                data.setWeight_time(cursor.getString(2));
                data.setBmi(cursor.getFloat(3));
                data.setAxunge(cursor.getFloat(4));
                data.setBone(cursor.getFloat(5));
                data.setMuscle(cursor.getFloat(6));
                data.setWater(cursor.getFloat(7));
                data.setMetabolism(cursor.getFloat(8));
                data.setBody_age(cursor.getFloat(9));
                data.setViscera(cursor.getFloat(10));
                data.setAccount_id(cursor.getInt(11));
                data.setRole_id(cursor.getInt(12));
                data.setSync_time(cursor.getString(13));
                array.add(data);
            }
            cursor.close();
            db.close();
            return array;
        }
    }

}
