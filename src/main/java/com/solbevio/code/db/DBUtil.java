package com.solbevio.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app database. Every method asks for the database again, because several DAOs close the
 * database they got from getWritableDatabase once they are done with it. They do so while holding
 * this object's lock, which every method here holds too, so no call is cut off by such a close.
 */
public class DBUtil extends SQLiteOpenHelper {

    private static final String DB_NAME = "cs_scale.db";
    private static final int DB_VERSION = 1;

    /**
     * Tables emptied by clearTables when another account logs in. The push table holds articles
     * that belong to no account and is kept.
     */
    private static final String[] USER_TABLES = {"cs_role", "cs_role_data", "cs_role_data_day",
            "cs_role_data_week", "cs_role_data_month", "cs_sync_log", "cs_remind_weight", "cs_weight_tmp"};

    private static DBUtil instance;

    private DBUtil(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DBUtil(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(RoleDataDBUtil.CREATE_TABLE_ROLE_DATA);
        db.execSQL(RoleDataDayDBUtil.CREATE_TABLE_ROLE_DATA_DAY);
        db.execSQL(RoleDataWeekDBUtil.CREATE_TABLE_ROLE_DATA_WEEK);
        db.execSQL(RoleDataMonthDBUtil.CREATE_TABLE_ROLE_DATA_MONTH);
        db.execSQL(SyncDataDBUtil.CREATE_TABLE_SYNC);
        db.execSQL(RoleDBUtil.CREATE_TABLE_ROLE);
        db.execSQL(RemindWeightDBUtil.CREATE_TABLE_REMIND);
        db.execSQL(PushDataDBUtil.CREATE_TABLE_PUSH);
        db.execSQL(WeightTmpDB.CREATE_TABLE_WEIGHT_TMP);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : USER_TABLES) {
            db.execSQL("drop table if exists " + table);
        }
        db.execSQL("drop table if exists cs_push");
        onCreate(db);
    }

    public synchronized long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    /**
     * A null where clause deletes every row of the table.
     */
    public synchronized int delete(String table, String where, String[] args) {
        return getWritableDatabase().delete(table, where, args);
    }

    /**
     * Rows are picked by weight time and role id.
     */
    public synchronized int update(String table, String weightTime, int roleId, ContentValues values) {
        return getWritableDatabase().update(table, values, "weight_time=? and role_id=?",
                new String[]{weightTime, String.valueOf(roleId)});
    }

    /**
     * Rows are picked by id.
     */
    public synchronized int update(String table, long id, ContentValues values) {
        return getWritableDatabase().update(table, values, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * With insertIfNone, values are inserted as a new row when no row matches.
     */
    public synchronized int update(String table, ContentValues values, String where, String[] args, boolean insertIfNone) {
        SQLiteDatabase db = getWritableDatabase();
        int num = db.update(table, values, where, args);
        if (num == 0 && insertIfNone && db.insert(table, null, values) != -1) {
            num = 1;
        }
        return num;
    }

    public synchronized Cursor query(String sql) {
        return getWritableDatabase().rawQuery(sql, null);
    }

    public synchronized Cursor query(String sql, String[] args) {
        return getWritableDatabase().rawQuery(sql, args);
    }

    /**
     * Run at login before the new account is stored. The id is the previous account's, which is 0
     * after a log out, so every user table is emptied whatever account its rows belong to.
     */
    public synchronized void clearTables(int accountId) {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : USER_TABLES) {
            db.delete(table, null, null);
        }
    }
}
