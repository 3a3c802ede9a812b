/*
 * Wraps the cs_push table of articles. createPushInfo stores one article per id through
 * DBUtil.insert, and findPushInfoWithCount reads one page of them, newest first, from the database
 * under DBUtil's lock.
 */
package com.solbevio.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solbevio.mode.PushInfo;

import java.util.ArrayList;

/**
 * Stored articles, read a page at a time, newest first.
 */
public class PushDataDBUtil {

    /**
     * The conflict clause turns an insert with a stored id into a replace, so saving the same
     * article again updates it instead of failing.
     */
    public static final String CREATE_TABLE_PUSH = "create table if not exists cs_push (" +
            "id integer not null, title varchar(200) null, image varchar(200) null, url varchar(200) null," +
            "category integer null, time varchar(20) null, primary key(id) on conflict replace)";

    private static PushDataDBUtil instance;
    private DBUtil dbUtil;

    private PushDataDBUtil(Context context) {
        dbUtil = DBUtil.getInstance(context);
    }

    public static synchronized PushDataDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PushDataDBUtil(context);
        }
        return instance;
    }

    /**
     * An article with the same id replaces the stored one.
     */
    public long createPushInfo(PushInfo info) {
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("title", info.getTitle());
        values.put("image", info.getImage());
        values.put("url", info.getUrl());
        values.put("category", info.getCategory());
        values.put("time", info.getTime());
        return dbUtil.insert("cs_push", values);
    }

    public ArrayList<PushInfo> findPushInfoWithCount(int offset, int limit) {
        // The lock on dbUtil is held until the cursor is closed, so a DAO that closes the database
        // under that lock cannot do so in the middle of this read.
        synchronized (dbUtil) {
            ArrayList<PushInfo> list = new ArrayList<>();
            Cursor c = dbUtil.getWritableDatabase().query("cs_push",
                    new String[]{"id", "title", "image", "url", "category", "time"},
                    null, null, null, null, "time desc, id desc", offset + "," + limit);
            while (c.moveToNext()) {
                PushInfo info = new PushInfo();
                info.setId(c.getInt(0));
                info.setTitle(c.getString(1));
                info.setImage(c.getString(2));
                info.setUrl(c.getString(3));
                info.setCategory(c.getInt(4));
                info.setTime(c.getString(5));
                list.add(info);
            }
            c.close();
            return list;
        }
    }
}
