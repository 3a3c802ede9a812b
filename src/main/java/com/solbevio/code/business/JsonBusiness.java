/*
 * Writes server login, registration and role-data responses into DataEngine. Login and
 * registration reset the current role, main role and role data to empty objects, then store the
 * account, units and weight-reminder setting. Login also clears tables, keeps the password and
 * stores the role list. The onSyncRoleDataInfo overloads pass downloaded role records to
 * DataEngine.parseRoleData while creating or updating the per-role SyncDataInfo, and one of them
 * signals a Handler when parsing ends.
 */
package com.solbevio.code.business;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.solbevio.code.engine.DataEngine;
import com.solbevio.mode.AccountInfo;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.SyncDataInfo;
import com.solbevio.mode.json.JsonAccountProfileInfo;
import com.solbevio.mode.json.JsonLoginInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class JsonBusiness {
    private Gson mGson;
    private DataEngine mDataEngine;
    /**
     * Message what-code, value 1, sent to the caller's Handler when a sync parse is finished.
     */
    private int SEND_FNISH = 1;
    private static JsonBusiness instance;

    /**
     * Created on first call from the application context, so the shared instance does not hold an
     * Activity.
     */
    public static JsonBusiness getInstance(Context context) {
        if (null == instance) {
            instance = new JsonBusiness(context.getApplicationContext());
        }
        return instance;
    }

    public JsonBusiness(Context context) {
        mDataEngine = DataEngine.getInstance(context);
        mGson = new Gson();
    }

    public void onJsonLogin(JsonLoginInfo info, String pass) {
        // Tables are cleared and role state reset first, so nothing from a previous account
        // survives if the new response has no roles.
        mDataEngine.clearTables();
        mDataEngine.setRole(new RoleInfo());
        mDataEngine.setMainRole(new RoleInfo());
        mDataEngine.setRoleData(new RoleDataInfo());

        //account info
        AccountInfo accountInfo = info.getAccount();
        accountInfo.setPassword(pass);
        mDataEngine.setAccount(accountInfo);
        mDataEngine.setWeightUnit(accountInfo.getWeight_unit());
        mDataEngine.setLengthUnit(accountInfo.getLength_unit());
        mDataEngine.storeRemindWeightTime(info.getRemind(), accountInfo.getId());//set setting
        //role info
        ArrayList<RoleInfo> roleInfos = info.getRole();
        // The first role in the response becomes both the current and the main role; every role,
        // including that one, is then stored.
        if (roleInfos != null && roleInfos.size() > 0) {
            mDataEngine.setRole(roleInfos.get(0));//set current role
            mDataEngine.setMainRole(roleInfos.get(0));//set main role
            //store rolw list
            for (int i = 0; i < roleInfos.size(); i++) {
                mDataEngine.storeRole(roleInfos.get(i));
            }
        }

        if (mDataEngine.isLoginFirst()) {
            mDataEngine.setAppLogined();
        }
    }

    public void onSyncRoleDataInfo(JsonAccountProfileInfo accountProfileInfo, long start) {
        if (accountProfileInfo == null) return;
        // Records are grouped by runs of equal role_id, and each run is parsed with its own sync
        // update. Example: role ids 1,1,2,1 give the groups [1,1], [2] and [1], so two runs for
        // the same role are handled separately.
        ArrayList<RoleDataInfo> roleDataInfos = accountProfileInfo.getMdata();
        if (roleDataInfos != null && roleDataInfos.size() > 0) {
            //同步角色数据
            long roleId = roleDataInfos.get(0).getRole_id();
            ArrayList<RoleDataInfo> roleDatasList = new ArrayList<>();
            for (RoleDataInfo roleDataInfo : roleDataInfos) {
                if (roleId != roleDataInfo.getRole_id()) {
                    onSyncRoleDataInfo(roleId, roleDatasList, start);
                    roleId = roleDataInfo.getRole_id();
                    // The same list object is cleared and refilled for the next run after each
                    // call returns.
                    roleDatasList.clear();
                }
                roleDatasList.add(roleDataInfo);
            }
            // The loop never closes the last run, so it is flushed here.
            if (roleDatasList.size() > 0) {
                onSyncRoleDataInfo(roleId, roleDatasList, start);
            }
        }
    }

    public void onSyncRoleDataInfo(long id, ArrayList<RoleDataInfo> roleDatasList, long start) {
        // Only an existing sync record has its start moved; when there is none, no record is
        // created, but the data is still parsed.
        SyncDataInfo syncDataInfo = mDataEngine.getSyncDataInfo(id);
        if (syncDataInfo != null) {
            syncDataInfo.setStart(start);
            mDataEngine.moditySyncDataInfo(syncDataInfo);
        }
        mDataEngine.parseRoleData(roleDatasList);
    }

    public void onSyncRoleDataInfo(JsonAccountProfileInfo accountProfileInfo, RoleInfo roleInfo, long start, long end, Context context, final Handler handler) {
        if (accountProfileInfo == null) return;
        // A fresh SyncDataInfo for this role and the start..end range is stored before any
        // parsing, with lastsync taken from the response.
        SyncDataInfo syncDataInfo = new SyncDataInfo();
        syncDataInfo.setAccount_id(roleInfo.getAccount_id());
        syncDataInfo.setRole_id(roleInfo.getId());
        syncDataInfo.setEnd(end);
        syncDataInfo.setStart(start);
        syncDataInfo.setLastsync(accountProfileInfo.getLastsync());
        mDataEngine.storeSyncDataInfo(syncDataInfo);
        final List<RoleDataInfo> roleDataInfos = accountProfileInfo.getMdata();
        if (roleDataInfos != null && roleDataInfos.size() > 0) {
            // Parsing runs off the main thread and onPostExecute then sends SEND_FNISH; with no
            // records the message is sent at once, so the handler hears back in both cases.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    mDataEngine.parseRoleData(roleDataInfos);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    handler.sendEmptyMessage(SEND_FNISH);
                }
            }.execute();
        } else {
            handler.sendEmptyMessage(SEND_FNISH);
        }
    }

    //登记操作
    public void onRegist(Object object) {
        // The Gson round trip turns the untyped response object into a JsonLoginInfo.
        String json = mGson.toJson(object);
        JsonLoginInfo info = mGson.fromJson(json, JsonLoginInfo.class);
        // Unlike onJsonLogin, tables are not cleared, no password is set and no roles are stored
        // here.
        mDataEngine.setRole(new RoleInfo());
        mDataEngine.setMainRole(new RoleInfo());
        mDataEngine.setRoleData(new RoleDataInfo());
        //account info
        AccountInfo accountInfo = info.getAccount();
        mDataEngine.setAccount(accountInfo);
        mDataEngine.setLengthUnit(accountInfo.getLength_unit());
        mDataEngine.setWeightUnit(accountInfo.getWeight_unit());
        mDataEngine.storeRemindWeightTime(info.getRemind(), accountInfo.getId());//set setting
    }
}
