/*
 * Stores and reads body-measurement records in the SQLite table cs_role_data, keyed by role_id and
 * weight_time, through a shared DBUtil helper. Writes go to DBUtil insert, delete and update.
 * Reads build SQL, run it either through DBUtil.query or on a writable database handle they close
 * afterwards, and turn most select-star rows into RoleDataInfo objects with initWeightEntity. Rows
 * with isdelete=1 act as deletion markers that most reads skip, and rows with id 0 are read back
 * as unsynced. findDataIndexByRoleId also derives corpulence and protein values through Algorithm
 * for each row.
 */
package com.solbevio.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solbevio.code.algorithm.Algorithm;
import com.solbevio.code.bean.DataBean;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance is reached through getInstance, but the constructor is public, so more
 * instances can be built, and each constructor call replaces the static PrefsUtil reference.
 */
public class RoleDataDBUtil {
    /**
     * The helper every method goes through; each read method also locks on this object, so reads
     * from different threads run one at a time.
     */
    private DBUtil dbUtil;
    private static volatile RoleDataDBUtil instance;
    private static PrefsUtil mPrefsUtil;
    private static final String TAG = "+RoleDataDBUtil++";

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads that both saw null from
     * each building one. Only the context from the first successful call is used; later contexts
     * are ignored.
     */
    public static RoleDataDBUtil getInstance(Context context) {

        if (instance == null) {
            synchronized (RoleDataDBUtil.class) {
                if (instance == null) {
                    instance = new RoleDataDBUtil(context);
                }
            }
        }
        return instance;
    }

    public RoleDataDBUtil(Context context) {
        dbUtil = DBUtil.getInstance(context);
        mPrefsUtil = PrefsUtil.getInstance(context);
    }


    /**
     * Column order here fixes the positions initWeightEntity reads from select-star rows, so a new
     * column must go at the end and be mapped there. The composite key with "on conflict replace"
     * means a second row for the same role_id and weight_time replaces the earlier one instead of
     * failing. id is not unique.
     */
    public static final String CREATE_TABLE_ROLE_DATA = "create table if not exists cs_role_data (" +
            "id bigint not null, weight float null," +
            "weight_time date null," +
            "bmi float null," +
            "axunge float null," +
            "bone integer null," +
            "muscle float null," +
            "water float null," +
            "metabolism float null," +
            "body_age float null," +
            "viscera float null," +
            "account_id integer not null, role_id integer not null," +
            "sync_time date null,isdelete integer not null," +
            "scaleweight varchar(20) null," +
            "scaleproperty integer null," +
            "productid integer not null," +
            "height integer null," +
            "sex integer null," +
            "age integer null," +
            "r1 float null," +
            "score integer null," +
            "bw float null," +
            "primary key(role_id,weight_time) on conflict replace)";


    /**
     * 增加体重数据
     */
    public long createRoleData(RoleDataInfo data) {
        // The table's conflict clause makes this an upsert per role and time: an existing row with
        // the same role_id and weight_time is removed first. The return value is whatever
        // dbUtil.insert reports.
        return dbUtil.insert("cs_role_data", instansContentValues(data));
    }

    /**
     * 增加体重集合
     */
    public void createListRoleData(ArrayList<RoleDataInfo> dataList) {
        // Rows are inserted one by one with no shared transaction here, so if one insert throws,
        // the earlier rows stay written. An empty list writes nothing.
        for (RoleDataInfo data : dataList) {
            createRoleData(data);
        }
    }


    /**
     * Physically removes rows by id across all roles. Rows built with id 0 all share that value,
     * so passing 0 removes every one of them.
     */
    public int removeRoleData(long id) {
        return dbUtil.delete("cs_role_data", "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * 根据角色编号和时间删除记录
     */
    public int removeRoleData(long role_id, String time) {
        // time is bound as given, not passed through datetime(), so it must equal the stored
        // weight_time text exactly.
        return dbUtil.delete("cs_role_data", "role_id=? and weight_time=?", new String[]{String.valueOf(role_id), time});
    }

    /**
     * Matches both role and id, so passing id 0 removes only that role's id-0 rows.
     */
    public int removeRoleDataById(long id, long role_id) {
        return dbUtil.delete("cs_role_data", "role_id=? and id=?", new String[]{String.valueOf(role_id), String.valueOf(id)});
    }

    /**
     * 根据roleid删除体重数据
     */
    public int removeRoleDataByRoleId(long role_id) {
        // Removes every row of the role, including deletion markers and id-0 rows.
        return dbUtil.delete("cs_role_data", "role_id=?", new String[]{String.valueOf(role_id)});
    }

    /**
     * 根据时间修改记录
     */
    public int modifyRoleDataByTime(RoleDataInfo data) {
        // A null record returns 0 without touching the database.
        if (data == null) {
            return 0;
        }
        // Passes the same role and time pair that forms the table key. All columns are rewritten
        // from data.
        return dbUtil.update("cs_role_data", data.getWeight_time(),
                data.getRole_id(), instansContentValues(data));
    }


    /**
     * Columns are matched by name, so the order of these puts does not matter, unlike the
     * positional reads in initWeightEntity. id is written as given, so a record built with id 0 is
     * later returned by findUnSyncRoleDatasByRoleId.
     */
    public ContentValues instansContentValues(RoleDataInfo data) {
        ContentValues values = new ContentValues();
        values.put("id", data.getId());
        values.put("weight", data.getWeight());
        values.put("weight_time", data.getWeight_time());
        values.put("bmi", data.getBmi());
        values.put("axunge", data.getAxunge());
        values.put("bone", data.getBone());
        values.put("muscle", data.getMuscle());
        values.put("water", data.getWater());
        values.put("metabolism", data.getMetabolism());
        values.put("body_age", data.getBody_age());
        values.put("viscera", data.getViscera());
        values.put("account_id", data.getAccount_id());
        values.put("role_id", data.getRole_id());
        values.put("sync_time", data.getSync_time());
        values.put("isdelete", data.getIsdelete());

        values.put("scaleweight", data.getScaleWeight());
        values.put("scaleproperty", data.getScaleProperty());
        values.put("productid", data.getProductid());
        values.put("height", data.getHeight());
        values.put("sex", data.getSex());
        values.put("age", data.getAge());
        values.put("r1", data.getR1());
        values.put("score", data.getScore());
        values.put("bw", data.getBw());
        return values;
    }


    /**
     * 根据角色的编号和时间查询记录
     */
    public RoleDataInfo findRoleDataByRoleIdAndTime(int roleId, String time) {
        // Opens the writable database itself and closes it afterwards. There is no isdelete
        // filter, so a deletion marker at this time is returned too. The table key allows at most
        // one match, and it matches only if the stored weight_time has the form datetime()
        // produces.
        synchronized (dbUtil) {
            RoleDataInfo data = null;
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            String sql = "select * from cs_role_data where role_id=" + roleId
                    + " and weight_time=datetime(?)";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(time)});
            while (cursor.moveToNext()) {
                data = initWeightEntity(cursor);
            }
            cursor.close();
            db.close();
            return data;
        }
    }

    /**
     * Reads by position, so the cursor must come from a select-star query on a table laid out like
     * CREATE_TABLE_ROLE_DATA. For example, index 12 is role_id and index 23 is bw. scaleproperty
     * is narrowed to a byte, so stored values outside -128..127 wrap.
     */
    public RoleDataInfo initWeightEntity(Cursor cursor) {
        RoleDataInfo data = new RoleDataInfo();
        data.setId(cursor.getLong(0));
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
        data.setIsdelete(cursor.getInt(14));
        data.setScaleWeight(cursor.getString(15));
        data.setScaleProperty((byte) cursor.getInt(16));
        data.setProductid(cursor.getInt(17));
        data.setHeight(cursor.getInt(18));
        data.setSex(cursor.getInt(19));
        data.setAge(cursor.getInt(20));
        data.setR1(cursor.getFloat(21));
        data.setScore(cursor.getInt(22));
        data.setBw(cursor.getFloat(23));

        return data;
    }

    /**
     * 根据(排除已删除的体重)时间和角色的编号查询该时间之前最近的一条记录
     */
    public RoleDataInfo findLastRoleDataByTimeAndRoleId(String time, int roleId) {
        // Takes the newest live row strictly earlier than time. "limit 0,1" means offset 0 and
        // count 1, so the loop runs at most once. The result is null when the role has no earlier
        // live record.
        synchronized (dbUtil) {
            RoleDataInfo data = null;
            String sql = "select * from cs_role_data where role_id=" + roleId + " and isdelete=0 " +
                    "and weight_time< datetime(?)" +
                    " order by weight_time desc limit 0,1";
            Cursor cursor = dbUtil.query(sql, new String[]{String.valueOf(time)});
            while (cursor.moveToNext()) {
                data = initWeightEntity(cursor);
            }
            cursor.close();
            return data;
        }
    }


    /**
     * 根据role_id查询该时间之前的若干条记录
     */
    public List<RoleDataInfo> findCountDataWithTime(long role_id, String time, int size) {
        // Compares weight_time to time as passed, without datetime(), so time must use the stored
        // format. size is put straight into the LIMIT clause: 0 yields an empty list, and SQLite
        // treats a negative limit as no limit.
        synchronized (dbUtil) {
            List<RoleDataInfo> datas = new ArrayList<RoleDataInfo>();
            String sql = "select * from cs_role_data where isdelete=0 and role_id=?  and weight_time<? order by weight_time desc limit " + size;
            Cursor cursor = dbUtil.query(sql, new String[]{String.valueOf(role_id), time});
            while (cursor.moveToNext()) {
                datas.add(initWeightEntity(cursor));
            }
            cursor.close();
            return datas;
        }
    }

    /**
     * Same as findCountDataWithTime except for "<=", which includes a record exactly at time. With
     * size 3 and live records at t1<t2<t3, where t3 equals time, the other method returns t2 and
     * t1, and this one returns t3, t2 and t1.
     */
    public List<RoleDataInfo> findCountDataWithTime1(long role_id, String time, int size) {
        synchronized (dbUtil) {
            List<RoleDataInfo> datas = new ArrayList<RoleDataInfo>();
            String sql = "select * from cs_role_data where isdelete=0 and role_id=? " +
                    " and weight_time<=? order by weight_time desc limit " + size;
            Cursor cursor = dbUtil.query(sql, new String[]{String.valueOf(role_id), time});
            while (cursor.moveToNext()) {
                datas.add(initWeightEntity(cursor));
            }
            cursor.close();
            return datas;
        }
    }

    /**
     * 根据role_id查询所有
     */
    public List<DataBean> findDataIndexByRoleId(RoleInfo role, int type, Context context) {
        // type 2 to 7 each add a condition that one metric is above zero; any other value adds
        // none. For example, type 3 keeps only rows whose muscle is above 0.
        String sql1 = "";
        switch (type) {
            case 2:
                sql1 = " axunge>0";
                break;
            case 3:
                sql1 = " muscle>0";
                break;
            case 4:
                sql1 = " viscera>0";
                break;
            case 5:
                sql1 = " bone>0";
                break;
            case 6:
                sql1 = " water>0";
                break;
            case 7:
                sql1 = " metabolism>0";
                break;
        }
        String sql;
        // sql1 starts with a space because it is appended directly after "and".
        if (sql1.length() > 0)
            sql = "select id ,weight,bmi,axunge,muscle,viscera,bone,metabolism,water,sex,age,height,weight_time,scaleproperty,bw, r1,scaleweight" +
                    " from cs_role_data where role_id=" + role.getId() + " and isdelete=0 and" + sql1 +
                    " order by weight_time asc ";
        else
            sql = "select id ,weight,bmi,axunge,muscle,viscera,bone,metabolism,water,sex,age,height,weight_time,scaleproperty,bw, r1,scaleweight" +
                    " from cs_role_data where role_id=" + role.getId() + " and isdelete=0" +
                    " order by weight_time asc ";

        // Indexes below follow the explicit column list in sql, not the table order. For example,
        // weight_time is index 12 here but index 2 in initWeightEntity.
        synchronized (dbUtil) {
            List<DataBean> datas = new ArrayList<DataBean>();
            Cursor cursor = dbUtil.query(sql);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                float weight = cursor.getFloat(1);
                float bmi = cursor.getFloat(2);
                float axunge = cursor.getFloat(3);
                float muscle = cursor.getFloat(4);
                float viscera = cursor.getFloat(5);
                float bone = cursor.getFloat(6);
                float metabolism = cursor.getFloat(7);
                float water = cursor.getFloat(8);
                int sex = cursor.getInt(9);
                int age = cursor.getInt(10);
                int height = cursor.getInt(11);
                String weight_time = cursor.getString(12);
                byte scaleproperty = (byte) cursor.getInt(13);
                float bw = cursor.getFloat(14);
                float r1 = cursor.getFloat(15);
                String scaleWeight = cursor.getString(16);
                DataBean dataindex = new DataBean();
                dataindex.setId(id);
                dataindex.setWeight(weight);
                dataindex.setBmi(bmi);
                dataindex.setAxunge(axunge);
                dataindex.setMuscle(muscle);
                dataindex.setViscera(viscera);
                dataindex.setBone(bone);
                dataindex.setMetabolism(metabolism);
                dataindex.setWater(water);
                dataindex.setSex(sex);
                dataindex.setAge(age);
                dataindex.setHeight(height);
                dataindex.setWeight_time(weight_time);
                dataindex.setScaleproperty(scaleproperty);
                dataindex.setBw(bw);
                dataindex.setR1(r1);
                // Height and sex from the record go to Algorithm together with the role. cal_sex
                // is 0 when getCalSex returns the string compared here, and 1 otherwise. Both
                // values feed calOD and calPM.
                int cal_height = Algorithm.getCalHeight(role, dataindex.getHeight());
                byte cal_sex = (byte) (Algorithm.getCalSex(role, dataindex.getSex()).equals("女") ? 0 : 1);
                float corr = Algorithm.calOD(cal_height, dataindex.getWeight(), cal_sex);
                float protein = 0.0f;
                // Chooses the protein formula by r1. When r1 is above zero, getProtein receives
                // the whole record and the role. Otherwise calPM works from weight, sex, axunge
                // and water, so a record with r1 0 always takes the second path.
                if (dataindex.getR1() > 0.0f) {
                    protein = Algorithm.getProtein(dataindex, role);
                } else {
                    protein = Algorithm.calPM(dataindex.getWeight(), cal_sex, dataindex.getAxunge(), dataindex.getWater());
                }
                dataindex.setCorpulent(corr);
                dataindex.setProtein(protein);
                dataindex.setScaleweight(scaleWeight);
                datas.add(dataindex);
            }
            cursor.close();
            return datas;
        }
    }

    /**
     * 根据roleid查询所有(排除已删除的体重)
     */
    public List<RoleDataInfo> findAllDataByRoleId(RoleInfo role) {
        // Returns every live record of the role, newest first. The list is empty if there are
        // none.
        synchronized (dbUtil) {
            List<RoleDataInfo> datas = new ArrayList<RoleDataInfo>();
            String sql = "select * from cs_role_data where  role_id=? and isdelete=0 order by weight_time desc";
            Cursor cursor = dbUtil.query(sql, new String[]{String.valueOf(role.getId())});
            while (cursor.moveToNext()) {
                datas.add(initWeightEntity(cursor));
            }
            cursor.close();
            return datas;
        }
    }

    /**
     * 根据role_id查询所有
     */
    public List<RoleDataInfo> findAllChartDataByRoleId(RoleInfo role, int type) {
        // Uses the same type filter as findDataIndexByRoleId, but maps rows with initWeightEntity,
        // orders them oldest first, and computes no derived values.
        String sql1 = "";
        switch (type) {
            case 2:
                sql1 = " axunge>0";
                break;
            case 3:
                sql1 = " muscle>0";
                break;
            case 4:
                sql1 = " viscera>0";
                break;
            case 5:
                sql1 = " bone>0";
                break;
            case 6:
                sql1 = " water>0";
                break;
            case 7:
                sql1 = " metabolism>0";
                break;
        }
        String sql;
        if (sql1.length() > 0)
            sql = "select * from cs_role_data where role_id=" + role.getId() + " and isdelete=0 and" + sql1 +
                    " order by weight_time asc ";
        else
            sql = "select * from cs_role_data where role_id=" + role.getId() + " and isdelete=0" +
                    " order by weight_time asc ";

        synchronized (dbUtil) {
            List<RoleDataInfo> datas = new ArrayList<>();
            Cursor cursor = dbUtil.query(sql);
            while (cursor.moveToNext()) {
                datas.add(initWeightEntity(cursor));
            }
            cursor.close();
            return datas;
        }
    }


    /**
     * 根据时间和角色的编号查询该时间之后最近的一条记录
     */
    public RoleDataInfo findNextRoleDataByTimeAndRoleId(String time, int roleId) {
        // Mirrors findLastRoleDataByTimeAndRoleId: takes the oldest live row strictly later than
        // time, or null if there is none.
        synchronized (dbUtil) {
            RoleDataInfo data = null;
            String sql = "select * from cs_role_data where role_id=" + roleId
                    + " and isdelete=0 and weight_time>datetime(?) order by weight_time asc limit 0,1";
            Cursor cursor = dbUtil.query(sql, new String[]{String.valueOf(time)});
            while (cursor.moveToNext()) {
                data = initWeightEntity(cursor);
            }
            cursor.close();
            return data;
        }
    }


    /**
     * 根据account_id分页加载体重,包含未同步成功的
     */
    public ArrayList<RoleDataInfo> findRoleDataAllByAccountId(int account_id, int start, int limit) {
        // "limit start,limit" is offset then count. For example, start 20 and limit 10 return the
        // 21st to 30th newest live rows across every role of the account. id-0 rows are included
        // because there is no id filter.
        synchronized (dbUtil) {
            ArrayList<RoleDataInfo> arrayList = new ArrayList<RoleDataInfo>();
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            String sql = "select * from cs_role_data"
                    + " where isdelete=0 and account_id=" + account_id
                    + " order by weight_time desc limit " + start + "," + limit;
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                arrayList.add(initWeightEntity(cursor));
            }
            cursor.close();
            db.close();
            return arrayList;
        }
    }

    /**
     * 根据role_id分页加载体重,包含未同步成功的
     */
    public ArrayList<RoleDataInfo> findRoleDataAllByRoleId(int role_id, int start, int limit) {
        // Same paging as findRoleDataAllByAccountId, restricted to one role.
        synchronized (dbUtil) {
            ArrayList<RoleDataInfo> arrayList = new ArrayList<RoleDataInfo>();
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            String sql = "select * from cs_role_data"
                    + " where isdelete=0 and role_id=" + role_id
                    + " order by weight_time desc limit " + start + "," + limit;
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                arrayList.add(initWeightEntity(cursor));
            }
            cursor.close();
            db.close();
            return arrayList;
        }
    }


    /**
     * 根据体重id查询
     */
    public RoleDataInfo findRoleDataById(long id) {
        // id is not unique in this table, so when several rows match, the loop keeps the last one
        // the cursor yields. Deletion markers are included, and the result is null when nothing
        // matches.
        synchronized (dbUtil) {
            RoleDataInfo roleData = null;
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            String sql = "select * from cs_role_data"
                    + " where id=?";
            Cursor cursor = db.rawQuery(sql, new String[]{id + ""});
            while (cursor.moveToNext()) {
                roleData = initWeightEntity(cursor);
            }
            cursor.close();
            db.close();
            return roleData;
        }
    }

    /**
     * 根据role_id查询最后一条记录(排除已删除的体重)
     */
    public RoleDataInfo findLastRoleDataByRoleId(int role_id) {
        // Returns the newest live record of the role, or null when it has none.
        synchronized (dbUtil) {
            RoleDataInfo roleData = null;
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            String sql = "select * from cs_role_data"
                    + " where role_id=? and isdelete=0 order by weight_time desc limit 0,1";
            Cursor cursor = db.rawQuery(sql, new String[]{role_id + ""});
            while (cursor.moveToNext()) {
                roleData = initWeightEntity(cursor);
            }
            cursor.close();
            db.close();
            return roleData;
        }
    }


    /**
     * 根据账号和角色查询最后一条记录(排除已删除的体重)
     */
    public RoleDataInfo findLastRoleDataByRoleId(RoleInfo roleInfo) {
        // Also requires account_id to match, so a role id found under a different account yields
        // null.
        synchronized (dbUtil) {
            RoleDataInfo roleData = null;
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            String sql = "select * from cs_role_data"
                    + " where isdelete=0 and account_id=? and role_id=? order by weight_time desc limit 0,1";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(roleInfo.getAccount_id()), String.valueOf(roleInfo.getId())});
            while (cursor.moveToNext()) {
                roleData = initWeightEntity(cursor);
            }
            cursor.close();
            db.close();
            return roleData;
        }
    }

    /**
     * 查询角色未同步删除体重
     */
    public ArrayList<Long> findDeleteRoleDatasByRoleId(int role_id) {
        // Collects only column 0, which is id, of the role's deletion markers. Markers with id 0
        // add a 0 to the list.
        synchronized (dbUtil) {
            ArrayList<Long> arrayList = new ArrayList<Long>();
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            String sql = "select * from cs_role_data"
                    + " where role_id=" + role_id + " and isdelete=1";
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                arrayList.add(cursor.getLong(0));
            }
            cursor.close();
            db.close();
            return arrayList;
        }
    }

    /**
     * 查询角色未同步体重
     */
    public ArrayList<RoleDataInfo> findUnSyncRoleDatasByRoleId(int role_id) {
        // Selects the role's rows with id 0 whatever their isdelete value, so id-0 deletion
        // markers are returned as well.
        synchronized (dbUtil) {
            ArrayList<RoleDataInfo> arrayList = new ArrayList<RoleDataInfo>();
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            String sql = "select * from cs_role_data"
                    + " where role_id=" + role_id + " and id=0";
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                arrayList.add(initWeightEntity(cursor));
            }
            cursor.close();
            db.close();
            return arrayList;
        }
    }

    /**
     * 根据role_id和获取到天的数据(按时间倒序)
     */
    public ArrayList<RoleDataInfo> findDayRoleDataAllByRoleIdAndTime(int role_id, String time) {
        // Matches by prefix: time + "%" picks every live row whose weight_time text starts with
        // time, so a day in the stored format matches all records of that day. A "%" or "_" inside
        // time also acts as a wildcard.
        synchronized (dbUtil) {
            ArrayList<RoleDataInfo> arrayList = new ArrayList<RoleDataInfo>();
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            String sql = "select * from cs_role_data"
                    + " where isdelete=0 and role_id=" + role_id
                    + " and weight_time like ?"
                    + " order by weight_time desc";
            Cursor cursor = db.rawQuery(sql, new String[]{time + "%"});
            while (cursor.moveToNext()) {
                arrayList.add(initWeightEntity(cursor));
            }
            cursor.close();
            db.close();
            return arrayList;
        }
    }


    /**
     * 查询角色在两个时间之间(含两端)的数据
     */
    public ArrayList<RoleDataInfo> findRoleDataBetweenTime(String tableName, String timeColumn, int role_Id, String startTime, String endtime) {
        // tableName and timeColumn go into the SQL unquoted, and rows are mapped by
        // initWeightEntity, so the table must share cs_role_data's layout. BETWEEN includes both
        // ends, and there is no isdelete filter.
        synchronized (dbUtil) {
            ArrayList<RoleDataInfo> arrayList = new ArrayList<RoleDataInfo>();
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            String sql = "select * from " + tableName
                    + " where " + timeColumn + " Between ? and  ? and role_id=" + role_Id;
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(startTime), String.valueOf(endtime)});
            while (cursor.moveToNext()) {
                arrayList.add(initWeightEntity(cursor));
            }
            cursor.close();
            db.close();
            return arrayList;
        }
    }


    /**
     * 查询角色在开始时间(含)与结束时间(不含)之间的数据
     */
    public ArrayList<RoleDataInfo> findRoleDataBetweenTimeLess(String tableName, String timeColumn, int role_Id, String startTime, String endtime) {
        // datetime() rewrites each stored value into "YYYY-MM-DD HH:MM:SS" before comparing, but
        // the parameters are not wrapped, so they must already be in that form. Stored values
        // datetime() cannot parse become NULL and never match. A start at one midnight and an end
        // at the next midnight covers exactly one day.
        synchronized (dbUtil) {
            ArrayList<RoleDataInfo> arrayList = new ArrayList<RoleDataInfo>();
            String sql = "select * from " + tableName
                    + " where datetime(" + timeColumn + ")>=? and datetime(" + timeColumn + ")<? and role_id=" + role_Id;
            Cursor cursor = dbUtil.query(sql, new String[]{String.valueOf(startTime), String.valueOf(endtime)});
            while (cursor.moveToNext()) {
                arrayList.add(initWeightEntity(cursor));
            }
            cursor.close();
            return arrayList;
        }
    }
}
