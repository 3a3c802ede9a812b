/*
 * Keeps an account's family members in cs_role and reads them back as RoleInfo lists. Writes go
 * through values and DBUtil, and reads go through find, which joins a where clause onto SELECT,
 * orders by rowid and maps each row with read, all under dbUtil's lock. matchRole joins these
 * roles with RoleDataDBUtil to pick the members a new scale reading could belong to.
 */
package com.solbevio.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;

import java.util.ArrayList;

/**
 * The family members (roles) of an account. Lists come back in the order the roles were stored,
 * so the main role, stored first, is at index 0.
 */
public class RoleDBUtil {

    /**
     * The key is account and id with no integer primary key, so rowid is a separate hidden column.
     * A replaced role is deleted and reinserted with a new rowid, so afterwards it lists after the
     * others.
     */
    public static final String CREATE_TABLE_ROLE = "create table if not exists cs_role (" +
            "id integer not null, account_id integer not null," +
            "nickname varchar(50) null, sex varchar(10) null, birthday varchar(20) null," +
            "height integer null, weight_goal float null, icon_image_path varchar(200) null," +
            "create_time varchar(20) null, modify_time varchar(20) null, current_state integer null," +
            "primary key(account_id,id) on conflict replace)";

    private static final String SELECT = "select id,account_id,nickname,sex,birthday,height,weight_goal," +
            "icon_image_path,create_time,modify_time,current_state from cs_role";

    private static RoleDBUtil instance;
    private DBUtil dbUtil;

    private RoleDBUtil(Context context) {
        dbUtil = DBUtil.getInstance(context);
    }

    public static synchronized RoleDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new RoleDBUtil(context);
        }
        return instance;
    }

    private ContentValues values(RoleInfo info) {
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("account_id", info.getAccount_id());
        values.put("nickname", info.getNickname());
        values.put("sex", info.getSex());
        values.put("birthday", info.getBirthday());
        values.put("height", info.getHeight());
        values.put("weight_goal", info.getWeight_goal());
        values.put("icon_image_path", info.getIcon_image_path());
        values.put("create_time", info.getCreate_time());
        values.put("modify_time", info.getModify_time());
        values.put("current_state", info.getCurrent_state());
        return values;
    }

    /**
     * Indices 0 to 10 follow the column order of SELECT, so a column added there must be read here
     * at the same place.
     */
    private RoleInfo read(Cursor c) {
        RoleInfo info = new RoleInfo();
        info.setId(c.getInt(0));
        info.setAccount_id(c.getInt(1));
        info.setNickname(c.getString(2));
        info.setSex(c.getString(3));
        info.setBirthday(c.getString(4));
        info.setHeight(c.getInt(5));
        info.setWeight_goal(c.getFloat(6));
        info.setIcon_image_path(c.getString(7));
        info.setCreate_time(c.getString(8));
        info.setModify_time(c.getString(9));
        info.setCurrent_state(c.getInt(10));
        return info;
    }

    private ArrayList<RoleInfo> find(String where, String[] args) {
        synchronized (dbUtil) {
            ArrayList<RoleInfo> roles = new ArrayList<>();
            // where is appended as is, so it must start with a space.
            Cursor c = dbUtil.query(SELECT + where + " order by rowid asc", args);
            while (c.moveToNext()) {
                roles.add(read(c));
            }
            c.close();
            return roles;
        }
    }

    /**
     * A role with the same account and id replaces the stored one.
     */
    public long createRole(RoleInfo info) {
        return dbUtil.insert("cs_role", values(info));
    }

    /**
     * Matches on id alone, so the row is found whatever its account_id. Returns the count of
     * changed rows, 0 when no role has the id.
     */
    public int modifyRole(RoleInfo info) {
        synchronized (dbUtil) {
            return dbUtil.getWritableDatabase().update("cs_role", values(info), "id=?",
                    new String[]{String.valueOf(info.getId())});
        }
    }

    /**
     * Deletes by id alone, in every account.
     */
    public int removeRole(RoleInfo info) {
        return dbUtil.delete("cs_role", "id=?", new String[]{String.valueOf(info.getId())});
    }

    /**
     * Passing a null where clause through DBUtil.delete empties the table for every account.
     */
    public void clearRole() {
        dbUtil.delete("cs_role", null, null);
    }

    /**
     * Null when no role has this id.
     */
    public RoleInfo findRoleById(int roleId) {
        // The search spans every account. When several accounts share this id, the earliest stored
        // row wins.
        ArrayList<RoleInfo> roles = find(" where id=?", new String[]{String.valueOf(roleId)});
        return roles.isEmpty() ? null : roles.get(0);
    }

    public RoleInfo findRoleById(int accountId, int roleId) {
        ArrayList<RoleInfo> roles = find(" where account_id=? and id=?",
                new String[]{String.valueOf(accountId), String.valueOf(roleId)});
        return roles.isEmpty() ? null : roles.get(0);
    }

    /**
     * The stored roles among the ids, in stored order. Ids with no role are skipped.
     */
    public ArrayList<RoleInfo> findRoleByIdList(ArrayList<Integer> roleIds) {
        // Builds one placeholder per id: ids [4, 7] give " where id in (?,?)" with args {"4",
        // "7"}. A repeated id still yields its role once, since IN tests membership.
        StringBuilder in = new StringBuilder();
        String[] args = new String[roleIds.size()];
        for (int i = 0; i < args.length; i++) {
            in.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(roleIds.get(i));
        }
        return find(" where id in (" + in + ")", args);
    }

    public ArrayList<RoleInfo> findRoleAllByAccountId(int accountId) {
        return find(" where account_id=?", new String[]{String.valueOf(accountId)});
    }

    /**
     * Returns the same list as findRoleAllByAccountId.
     */
    public ArrayList<RoleInfo> findRoleALL(int accountId) {
        return findRoleAllByAccountId(accountId);
    }

    /**
     * Counts by loading the account's whole role list.
     */
    public int getRoleCount(int accountId) {
        return findRoleAllByAccountId(accountId).size();
    }

    /**
     * Roles of the reading's account whose latest reading lies within 3 of the reading's weight,
     * both ends included, the rule of DataEngine.matchRole(float). Roles with no readings never
     * match.
     */
    public ArrayList<RoleInfo> matchRole(RoleDataInfo data, Context context) {
        ArrayList<RoleInfo> matched = new ArrayList<>();
        RoleDataDBUtil roleDataDBUtil = RoleDataDBUtil.getInstance(context);
        // Worked case: a reading of 60.0 against a last weight of 62.5 gives a diff of 2.5 and
        // matches, while against 63.5 it gives 3.5 and does not. diff is last minus new, so a
        // heavier reading and a lighter one count alike.
        for (RoleInfo role : findRoleAllByAccountId(data.getAccount_id())) {
            RoleDataInfo last = roleDataDBUtil.findLastRoleDataByRoleId(role.getId());
            if (last != null) {
                float diff = last.getWeight() - data.getWeight();
                if (diff >= -3.0F && diff <= 3.0F) {
                    matched.add(role);
                }
            }
        }
        return matched;
    }
}
