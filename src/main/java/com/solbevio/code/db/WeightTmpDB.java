package com.solbevio.code.db;

import android.content.Context;
import android.database.Cursor;

/**
 * Scale readings not yet given to a family member, kept per account.
 */
public class WeightTmpDB {

    public static final String CREATE_TABLE_WEIGHT_TMP = "create table if not exists cs_weight_tmp (" +
            "id integer primary key autoincrement, account_id integer not null, weight float null," +
            "scaleweight varchar(20) null, scaleproperty integer null, weight_time varchar(20) null)";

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

    public int getCount(int accountId) {
        synchronized (dbUtil) {
            Cursor c = dbUtil.query("select count(*) from cs_weight_tmp where account_id=?",
                    new String[]{String.valueOf(accountId)});
            int count = c.moveToFirst() ? c.getInt(0) : 0;
            c.close();
            return count;
        }
    }
}
