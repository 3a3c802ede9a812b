/*
 * Parks scale readings in cs_weight_tmp until they are assigned. add stores the account, the
 * weight time and the whole reading as Gson JSON, findAll turns the JSON back into RoleDataInfo
 * objects, and remove drops them by account and weight time.
 */
package com.solbevio.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.solbevio.mode.RoleDataInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Scale readings not yet given to a family member, kept per account. The whole reading is kept as
 * JSON.
 */
public class WeightTmpDB {

    /**
     * With id as an autoincrement key, no insert conflicts, so adding the same reading twice keeps
     * two rows.
     */
    public static final String CREATE_TABLE_WEIGHT_TMP = "create table if not exists cs_weight_tmp (" +
            "id integer primary key autoincrement, account_id integer not null, weight_time varchar(20) null," +
            "data text not null)";

    private static WeightTmpDB instance;
    private DBUtil dbUtil;

    private WeightTmpDB(Context context) {
        dbUtil = DBUtil.getInstance(context);
    }

    public static synchronized WeightTmpDB getInstance(Context context) {
        if (instance == null) {
            instance = new WeightTmpDB(context);
        }
        return instance;
    }

    public long add(RoleDataInfo data) {
        ContentValues values = new ContentValues();
        values.put("account_id", data.getAccount_id());
        values.put("weight_time", data.getWeight_time());
        values.put("data", new Gson().toJson(data));
        return dbUtil.insert("cs_weight_tmp", values);
    }

    public int getCount(int accountId) {
        synchronized (dbUtil) {
            Cursor c = dbUtil.query("select count(*) from cs_weight_tmp where account_id=?",
                    new String[]{String.valueOf(accountId)});
            // count(*) yields one row even when nothing matches, and the 0 fallback covers a
            // cursor with no row.
            int count = c.moveToFirst() ? c.getInt(0) : 0;
            c.close();
            return count;
        }
    }

    /** The account's readings, newest first. */
    public List<RoleDataInfo> findAll(int accountId) {
        List<RoleDataInfo> list = new ArrayList<RoleDataInfo>();
        synchronized (dbUtil) {
            // weight_time is text, so newest first holds as long as the times sort by their
            // characters.
            Cursor c = dbUtil.query("select data from cs_weight_tmp where account_id=? order by weight_time desc",
                    new String[]{String.valueOf(accountId)});
            while (c.moveToNext()) {
                list.add(new Gson().fromJson(c.getString(0), RoleDataInfo.class));
            }
            c.close();
        }
        return list;
    }

    /**
     * Deletes every row of the account with this weight time, duplicates included, and returns how
     * many were removed.
     */
    public int remove(int accountId, String weightTime) {
        return dbUtil.delete("cs_weight_tmp", "account_id=? and weight_time=?",
                new String[]{String.valueOf(accountId), weightTime});
    }
}
