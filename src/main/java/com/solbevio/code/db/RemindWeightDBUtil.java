/*
 * Stores weigh-in reminders in cs_remind_weight, keyed by account and reminder id. Every write
 * builds its row with values(info), and every read goes through find, which appends a where clause
 * to SELECT and maps each row back by column index, so SELECT, values and find must name the same
 * columns. Reads, and updates that touch the database directly, hold dbUtil's lock.
 */
package com.solbevio.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solbevio.mode.RemindeWeightTimeInfo;

import java.util.ArrayList;

/**
 * The weigh-in reminders of an account, three per account with ids 1 to 3.
 */
public class RemindWeightDBUtil {

    /**
     * The composite key lets each account reuse ids 1 to 3, and on conflict replace is what lets
     * createWeightRemind overwrite an existing reminder.
     */
    public static final String CREATE_TABLE_REMIND = "create table if not exists cs_remind_weight (" +
            "id integer not null, account_id integer not null, remind_time varchar(10) null," +
            "is_open integer, once_open integer, mon_open integer, tue_open integer, wed_open integer," +
            "thu_open integer, fri_open integer, sat_open integer, sun_open integer," +
            "primary key(account_id,id) on conflict replace)";

    /**
     * The column order here fixes the cursor indices 0 to 11 that find reads.
     */
    private static final String SELECT = "select id,account_id,remind_time,is_open,once_open,mon_open," +
            "tue_open,wed_open,thu_open,fri_open,sat_open,sun_open from cs_remind_weight";

    private static RemindWeightDBUtil instance;
    private DBUtil dbUtil;

    private RemindWeightDBUtil(Context context) {
        dbUtil = DBUtil.getInstance(context);
    }

    public static synchronized RemindWeightDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new RemindWeightDBUtil(context);
        }
        return instance;
    }

    private ContentValues values(RemindeWeightTimeInfo info) {
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("account_id", info.getAccount_id());
        values.put("remind_time", info.getRemind_time());
        values.put("is_open", info.getIs_open());
        values.put("once_open", info.getOnce_open());
        values.put("mon_open", info.getMon_open());
        values.put("tue_open", info.getTue_open());
        values.put("wed_open", info.getWed_open());
        values.put("thu_open", info.getThu_open());
        values.put("fri_open", info.getFri_open());
        values.put("sat_open", info.getSat_open());
        values.put("sun_open", info.getSun_open());
        return values;
    }

    /**
     * where is glued straight onto SELECT, so it must begin with a space, as in " where id=?".
     * Rows come back by id, so an account's reminders list as 1, 2, 3.
     */
    private ArrayList<RemindeWeightTimeInfo> find(String where, String[] args) {
        synchronized (dbUtil) {
            ArrayList<RemindeWeightTimeInfo> list = new ArrayList<>();
            Cursor c = dbUtil.query(SELECT + where + " order by id asc", args);
            while (c.moveToNext()) {
                RemindeWeightTimeInfo info = new RemindeWeightTimeInfo();
                info.setId(c.getInt(0));
                info.setAccount_id(c.getInt(1));
                info.setRemind_time(c.getString(2));
                info.setIs_open(c.getInt(3));
                info.setOnce_open(c.getInt(4));
                info.setMon_open(c.getInt(5));
                info.setTue_open(c.getInt(6));
                info.setWed_open(c.getInt(7));
                info.setThu_open(c.getInt(8));
                info.setFri_open(c.getInt(9));
                info.setSat_open(c.getInt(10));
                info.setSun_open(c.getInt(11));
                list.add(info);
            }
            c.close();
            return list;
        }
    }

    /**
     * A reminder with the same account and id replaces the stored one.
     */
    public long createWeightRemind(RemindeWeightTimeInfo info) {
        return dbUtil.insert("cs_remind_weight", values(info));
    }

    /**
     * This only updates. It returns the number of rows changed, 0 when the account has no reminder
     * with this id, and never inserts one.
     */
    public int modifyWeightRemind(RemindeWeightTimeInfo info) {
        synchronized (dbUtil) {
            return dbUtil.getWritableDatabase().update("cs_remind_weight", values(info), "account_id=? and id=?",
                    new String[]{String.valueOf(info.getAccount_id()), String.valueOf(info.getId())});
        }
    }

    /**
     * Null when there is no such reminder.
     */
    public RemindeWeightTimeInfo findWeightRemindById(int id) {
        // The query filters by id alone, across every account, so it returns whichever matching
        // row the query yields first.
        ArrayList<RemindeWeightTimeInfo> list = find(" where id=?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Gives an empty list when the account has no reminders.
     */
    public ArrayList<RemindeWeightTimeInfo> findWeightRemindAllByAccountId(int accountId) {
        return find(" where account_id=?", new String[]{String.valueOf(accountId)});
    }
}
