/*
 * Keeps one sync-log row per role in cs_sync_log, holding an account_id plus start, end and
 * lastsync values, through the shared DBUtil helper. Writes go straight to DBUtil, while reads
 * lock on the DBUtil object, run a select * and map columns by position. role_id is the primary
 * key with "on conflict replace", so inserting a row for a role that already has one replaces it,
 * and createSyncDataInfo also works as an overwrite. The two "Min" lookups reduce an account's
 * rows to one number and use 0 when the account has no rows.
 */
package com.solbevio.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solbevio.mode.SyncDataInfo;

public class SyncDataDBUtil {

    private static SyncDataDBUtil instance = null;
    private DBUtil mDBUtil;

    /**
     * Cursor indexes in the readers follow this order: role_id is 0, account_id 1, start 2, end 3
     * and lastsync 4.
     */
    public static final String CREATE_TABLE_SYNC = "create table if not exists "
            + "cs_sync_log"
            + " (role_id integer not null, "
            + "account_id integer not null, "
            + "start bigint,"
            + "end bigint,"
            + "lastsync bigint,"
            + "primary key(role_id) on conflict replace"
            + ")";

    private SyncDataDBUtil(Context context) {
        mDBUtil = DBUtil.getInstance(context);
    }

    /**
     * Created lazily on the first call without locking; only the first caller's context reaches
     * DBUtil.
     */
    public static SyncDataDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SyncDataDBUtil(context);

        }
        return instance;
    }

    /**
     * Always returns 0, whatever DBUtil.insert reports, so callers cannot tell success from
     * failure by the return value.
     */
    public int createSyncDataInfo(SyncDataInfo info) {
        ContentValues values = new ContentValues();
        values.put("account_id", Long.valueOf(info.getAccount_id()));
        values.put("role_id", Long.valueOf(info.getRole_id()));
        values.put("start", Long.valueOf(info.getStart()));
        values.put("end", Long.valueOf(info.getEnd()));
        values.put("lastsync", Long.valueOf(info.getLastsync()));

        mDBUtil.insert("cs_sync_log", values);
        return 0;
    }

    public int removeSyncDataInfo(SyncDataInfo info) {
        // Matches the account and role, as modifySyncDataInfoById does, so only that role's row goes.
        return mDBUtil.delete("cs_sync_log", "account_id=? and role_id=?",
                new String[]{String.valueOf(info.getAccount_id()), String.valueOf(info.getRole_id())});
    }

    /**
     * A null where clause deletes every row for every account.
     */
    public int clearSyncDataInfo() {
        return mDBUtil.delete("cs_sync_log", null, null);
    }

    /**
     * role_id is the primary key, so at most one row matches; returns null when the account and
     * role have no row.
     */
    public SyncDataInfo findSyncDataInfoById(int account_id, long role_id) {
        synchronized (mDBUtil) {

            SyncDataInfo data = null;
            SQLiteDatabase db = mDBUtil.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from " + "cs_sync_log" + " where account_id=? and role_id=?", new String[]{"" + account_id, "" + role_id});
            while (cursor.moveToNext()) {
                data = new SyncDataInfo();
                data.setRole_id(cursor.getInt(0));
                data.setAccount_id(cursor.getInt(1));
                data.setStart(cursor.getLong(2));
                data.setEnd(cursor.getLong(3));
                data.setLastsync(cursor.getLong(4));
            }
            cursor.close();
            db.close();
            return data;
        }
    }

    public void modifySyncDataInfoById(SyncDataInfo info) {
        ContentValues values = new ContentValues();
        values.put("account_id", Long.valueOf(info.getAccount_id()));
        values.put("role_id", Long.valueOf(info.getRole_id()));
        values.put("start", Long.valueOf(info.getStart()));
        values.put("end", Long.valueOf(info.getEnd()));
        values.put("lastsync", Long.valueOf(info.getLastsync()));
        mDBUtil.update("cs_sync_log", values,
                "account_id=? and role_id=?",
                new String[]{String.valueOf(info.getAccount_id()), String.valueOf(info.getRole_id())}, true);

    }

    /**
     * Returns the start value of the account's row with the smallest start; for example, rows with
     * start 500 and 200 give 200. Returns 0 when the account has no rows, which looks the same as
     * a stored start of 0.
     */
    public long findSyncStartMinByAccountId(int account_id) {
        synchronized (mDBUtil) {
            SyncDataInfo data = null;
            SQLiteDatabase db = mDBUtil.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from "
                    + "cs_sync_log"
                    + " where "
                    + "account_id=? "
                    + "order by start asc "
                    + "limit 1", new String[]{""
                    + account_id});
            while (cursor.moveToNext()) {
                data = new SyncDataInfo();
                data.setRole_id(cursor.getInt(0));
                data.setAccount_id(cursor.getInt(1));
                data.setStart(cursor.getLong(2));
                data.setEnd(cursor.getLong(3));
                data.setLastsync(cursor.getLong(4));
            }
            cursor.close();
            db.close();
            return data == null ? 0 : data.getStart();
        }
    }

    /**
     * Follows the same steps as findSyncStartMinByAccountId but orders by lastsync, so it returns
     * the oldest lastsync among the account's roles, or 0 when there are none.
     */
    public long findSyncLastSyncMinByAccountId(int account_id) {
        synchronized (mDBUtil) {
            SyncDataInfo data = null;
            SQLiteDatabase db = mDBUtil.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from " + "cs_sync_log" + " where account_id=? order by lastsync asc limit 1", new String[]{"" + account_id});
            while (cursor.moveToNext()) {
                data = new SyncDataInfo();
                data.setRole_id(cursor.getInt(0));
                data.setAccount_id(cursor.getInt(1));
                data.setStart(cursor.getLong(2));
                data.setEnd(cursor.getLong(3));
                data.setLastsync(cursor.getLong(4));
            }
            cursor.close();
            db.close();
            return data == null ? 0 : data.getLastsync();
        }
    }

}
