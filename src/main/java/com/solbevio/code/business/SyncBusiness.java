/*
 * Keeps local role weight records in step with the server. syncRoleData() fetches the role list
 * and stores it. It then starts three independent requests: an upload of records not yet synced,
 * an upload of locally deleted record ids, and an incremental sync per role. The incremental sync
 * asks for ids added and deleted since each role's stored lastsync, removes deleted rows locally
 * and downloads added ones, updating the role's SyncDataInfo and sending the local broadcasts
 * ACTION_DELETE and ACTION_ADD. The overloads that take roles fetch full data for a time range
 * instead and hand it to JsonBusiness.
 */
package com.solbevio.code.business;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.util.LogUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.RoleDataInfo;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.SyncDataInfo;
import com.solbevio.mode.json.JsonAccountProfileInfo;
import com.solbevio.mode.json.JsonRoleDataIdInfo;
import com.solbevio.mode.json.JsonRoleDataInfo;
import com.solbevio.mode.json.JsonRolesInfo;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SyncBusiness {
    private static final String TAG = "SyncBusiness";
    /**
     * volatile so that the double-checked locking in getInstance sees a fully built object from
     * any thread.
     */
    private static volatile SyncBusiness instance;
    private DataEngine mDataEngine;
    private Context context;
    /**
     * Created with the looper of the thread that first calls getInstance, so that thread needs a
     * Looper; JsonBusiness sends its finish message through it.
     */
    private Handler handler = new Handler();

    private SyncBusiness(Context context) {
        this.context = context;
        mDataEngine = DataEngine.getInstance(context);
    }

    public static SyncBusiness getInstance(Context context) {
        if (null == instance) {
            synchronized (SyncBusiness.class) {
                if (null == instance) {
                    // The application context keeps the singleton from holding on to an Activity.
                    instance = new SyncBusiness(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void syncRoleData() {
        ApiImpl api = new ApiImpl(context);
        api.getRoles();
        api.setApiImplListener(new ApiImplListener() {
            @Override
            public void onSuccess(Object response, Type type) {
                if (null == response) {
                    return;
                }
                JsonRolesInfo jsonRolesInfo = JsonRolesInfo.gson(response);
                final List<RoleInfo> roles = jsonRolesInfo.getRoles();
                // Roles are stored first; the upload, delete upload and incremental sync below
                // each start their own request and are not chained to one another.
                mDataEngine.updateRoles(roles);
                upLoadRoleData(roles);
                upLoadDeleteRoleData(roles);
                //同步最新的数据
                syncRoleDatas(roles);
            }

            @Override
            public void onFailure(String msg, int code) {

            }
        });

    }

    private void syncRoleDatas(final List<RoleInfo> roles) {
        if (roles == null || roles.size() == 0) {
            return;
        }
        // One end time is taken before the loop and shared by every role's request and sync
        // record.
        final long end = System.currentTimeMillis();
        for (final RoleInfo role : roles) {
            //request last sync id
            final ApiImpl idApi = new ApiImpl(context);
            SyncDataInfo syncDataInfo = mDataEngine.getSyncDataInfo(role.getId());
            // A role seen for the first time gets a record starting at DataEngine's minimum sync
            // start with lastsync 0, stored before the request so that later callbacks can update
            // it.
            if (syncDataInfo == null) {
                syncDataInfo = new SyncDataInfo();
                syncDataInfo.setAccount_id(mDataEngine.getAccount().getId());
                syncDataInfo.setRole_id(role.getId());
                syncDataInfo.setStart(mDataEngine.getSyncStartMin());
                syncDataInfo.setEnd(end);
                syncDataInfo.setLastsync(0);
                mDataEngine.storeSyncDataInfo(syncDataInfo);
            }
            final SyncDataInfo finalDataInfo = syncDataInfo;
            // The server is asked for changes in the record's start..end range since its lastsync.
            idApi.syncRoleData(role.getId(), finalDataInfo.getStart(), end, finalDataInfo.getLastsync());
            idApi.setApiImplListener(new ApiImplListener() {
                @Override
                public void onSuccess(Object response, Type type) {
                    if (null == response) {
                        return;
                    }
                    JsonRoleDataIdInfo jsonRoleDataIdInfo = JsonRoleDataIdInfo.gson(response);
                    List<Long> deleteMsg = new ArrayList<>();
                    if (jsonRoleDataIdInfo.getDeleted().size() > 0) {
                        for (List deleted : jsonRoleDataIdInfo.getDeleted()) {
                            // Each entry is a list whose second element is the record id; Gson
                            // reads untyped numbers as doubles, so the id is parsed as a double
                            // and cast, e.g. "123.0" gives 123.
                            deleteMsg.add((long) Double.parseDouble(deleted.get(1).toString()));
                        }
                    }
                    List<Long> addedMsg = new ArrayList<>();
                    if (jsonRoleDataIdInfo.getAdded().size() > 0) {
                        for (List added : jsonRoleDataIdInfo.getAdded()) {
                            long id = (long) Double.parseDouble(added.get(1).toString());
                            // An id that appears in both lists counts only as deleted. Example:
                            // deleted 5,7 and added 7,9 leave only 9 to download.
                            if (!deleteMsg.contains(id)) {
                                addedMsg.add(id);
                            }
                        }
                    }
                    //delete; with added records the sync mark waits for their download below
                    onDeleteRoleData(deleteMsg, finalDataInfo, addedMsg.isEmpty() ? jsonRoleDataIdInfo.getLastsync() : finalDataInfo.getLastsync(), end);
                    //add
                    onAddRoleData(addedMsg, finalDataInfo, jsonRoleDataIdInfo.getLastsync(), end);
                }

                @Override
                public void onFailure(String msg, int code) {
                }
            });
        }
    }

    //添加云端数据到本地
    private void onAddRoleData(List<Long> addedMsg, final SyncDataInfo finalDataInfo, final long lastsync, final long end) {
        // With nothing to add the method returns at once; if there were deletions,
        // onDeleteRoleData has already been handed the new lastsync.
        if (addedMsg == null || addedMsg.size() == 0) {
            return;
        }
        ApiImpl roleDataApi = new ApiImpl(context);
        roleDataApi.downloadRoleData(addedMsg);
        roleDataApi.setApiImplListener(new ApiImplListener() {
            @Override
            public void onSuccess(Object response, Type type) {
                if (null == response) {
                    return;
                }
                // The new lastsync and end are stored as soon as the download answers, before the
                // records are written in the background task.
                finalDataInfo.setLastsync(lastsync);
                finalDataInfo.setEnd(end);
                mDataEngine.moditySyncDataInfo(finalDataInfo);
                final JsonRoleDataInfo jsonRoleDataInfo = JsonRoleDataInfo.gson(response);
                if (jsonRoleDataInfo.getData().size() > 0) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            // Each record is written to the role-data table and the whole batch is
                            // then parsed by DataEngine; ACTION_ADD is broadcast on the main
                            // thread once both are done.
                            for (RoleDataInfo roleDataInfo : jsonRoleDataInfo.getData()) {
                                RoleDataDBUtil.getInstance(context).createRoleData(roleDataInfo);
                                LogUtil.e("ttp", "==========add data:" + roleDataInfo.getId());
                            }
                            mDataEngine.parseRoleData(jsonRoleDataInfo.getData());
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_ADD"));
                            super.onPostExecute(aVoid);
                        }
                    }.execute();
                }
            }

            @Override
            public void onFailure(String msg, int code) {
            }
        });
    }

    //删除本地数据
    private void onDeleteRoleData(final List<Long> deleteMsg, final SyncDataInfo finalDataInfo, final long lastsync, final long end) {
        if (deleteMsg == null || deleteMsg.size() == 0) {
            return;
        }

        // Filled on the background thread and read there only, after the loop.
        final List<RoleDataInfo> deleteRoleData = new ArrayList<>();
        final RoleDataDBUtil dataDBUtil = RoleDataDBUtil.getInstance(context);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                for (long id : deleteMsg) {
                    RoleDataInfo roleDataInfo = dataDBUtil.findRoleDataById(id);
                    // Ids with no local row are skipped, so only rows that existed are removed and
                    // parsed.
                    if (roleDataInfo != null) {
                        deleteRoleData.add(roleDataInfo);
                        RoleDataDBUtil.getInstance(context).removeRoleData(id);
                        LogUtil.e("ttp", "==========delete data:" + id);
                    }
                }
                // parse only after the list has been filled
                if (deleteRoleData.size() > 0) {
                    mDataEngine.parseDeleteRoleData(deleteRoleData);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_DELETE"));
                super.onPostExecute(aVoid);
            }
        }.execute();
        // These lines run on the calling thread right after execute, so the sync record is updated
        // without waiting for the deletes to finish.
        finalDataInfo.setLastsync(lastsync);
        finalDataInfo.setEnd(end);
        mDataEngine.moditySyncDataInfo(finalDataInfo);
    }

    //上传删除的角色数据到云端
    private void upLoadDeleteRoleData(List<RoleInfo> roles) {
        if (roles == null || roles.size() == 0) {
            return;
        }
        ApiImpl roleDataApi = new ApiImpl(context);
        // Holds the ids of locally deleted records gathered from every role, copied into a long
        // array for the request.
        final List<Long> roleIds = new ArrayList<>();
        for (RoleInfo role : roles) {
            ArrayList<Long> deleteData = mDataEngine.findDeleteRoleDatasByRoleId(role.getId());
            roleIds.addAll(deleteData);
        }
        long[] ids = new long[roleIds.size()];
        if (roleIds.size() > 0) {
            for (int i = 0; i < roleIds.size(); i++) {
                ids[i] = roleIds.get(i).longValue();
            }
        }
        if (roleIds.size() > 0) {
            roleDataApi.deleteRoleData(ids);
            roleDataApi.setApiImplListener(new ApiImplListener() {
                @Override
                public void onSuccess(Object response, Type type) {
                    // After the server accepts the deletion, the matching local rows are removed
                    // from the role-data table.
                    if (roleIds != null && roleIds.size() > 0) {
                        for (int i = 0; i < roleIds.size(); i++) {
                            RoleDataDBUtil.getInstance(context).removeRoleData(roleIds.get(i));
                        }
                    }
                }

                @Override
                public void onFailure(String msg, int code) {

                }
            });
        }
    }

    //上传本地数据到云端
    private void upLoadRoleData(List<RoleInfo> roles) {
        if (roles == null || roles.size() == 0) {
            return;
        }
        final ArrayList<RoleDataInfo> unSyncRoleData = new ArrayList<>();
        for (RoleInfo role : roles) {
            // Collects every role's records that DataEngine reports as not yet synced and sends
            // them in one request.
            ArrayList<RoleDataInfo> roleDataInfos = mDataEngine.findUnSyncRoleDatasByRoleId(role.getId());
            unSyncRoleData.addAll(roleDataInfos);
        }
        if (unSyncRoleData.size() > 0) {
            ApiImpl roleDataApi = new ApiImpl(context);
            roleDataApi.updateRoleData(unSyncRoleData);
            roleDataApi.setApiImplListener(new ApiImplListener() {
                @Override
                public void onSuccess(Object response, Type type) {
                    if (null == response) {
                        return;
                    }
                    Gson gson = new Gson();
                    // A Gson round trip turns the untyped response into RoleDataInfo[].
                    RoleDataInfo[] roleDataInfos = gson.fromJson(gson.toJson(response), RoleDataInfo[].class);
                    if (roleDataInfos.length > 0) {
                        for (RoleDataInfo updateData : roleDataInfos) {
                            // Each returned record is matched to its local row by role id and
                            // weight time, and the local row takes the server id; a record with no
                            // match is ignored.
                            RoleDataInfo roleDataInfo = RoleDataDBUtil.getInstance(context).findRoleDataByRoleIdAndTime(updateData.getRole_id(), updateData.getWeight_time());//查找上传的数据
                            if (null != roleDataInfo) {
                                roleDataInfo.setId(updateData.getId());
                                roleDataInfo.setRole_id(updateData.getRole_id());
                                RoleDataDBUtil.getInstance(context).modifyRoleDataByTime(roleDataInfo);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(String msg, int code) {

                }
            });
        }
    }

    public void syncRoleData(List<RoleInfo> roles) {
        if (roles == null || roles.size() == 0) {
            return;
        }
        long now = System.currentTimeMillis();
        // The range runs from a start that TimeUtil derives from the current time up to now, and
        // each role gets its own request.
        long monthAgo = TimeUtil.getTimestamp(TimeUtil.getSyncMonth(TimeUtil.parseTimes(now)));
        for (RoleInfo role : roles) {
            syncRoleData(role, monthAgo, now);
        }
    }

    /**
     * Same as the list overload above, but with a range chosen by the caller.
     */
    public void syncRoleData(List<RoleInfo> roles, long start, Long end) {
        if (roles == null || roles.size() == 0) {
            return;
        }
        for (RoleInfo role : roles) {
            syncRoleData(role, start, end);
        }
    }

    public void syncRoleData(final RoleInfo role, final long start, final Long end) {
        final ApiImpl roleDataApi = new ApiImpl(context);
        roleDataApi.getRoleData(role.getId(), 0, start, end);
        roleDataApi.setApiImplListener(new ApiImplListener() {
            @Override
            public void onSuccess(Object response, Type type) {
                //保存同步的时间范围
                SyncDataInfo syncDataInfo = mDataEngine.getSyncDataInfo(role.getId());
                // The range is saved before the response is checked, so it is kept even when the
                // response is null. A missing record is created with DataEngine's minimum
                // lastsync. An existing one is widened only when the new start is earlier, and
                // then both start and end are replaced. Example: stored start 1000 and new start
                // 500 give 500..end, while new start 1500 leaves it unchanged.
                if (syncDataInfo == null) {
                    syncDataInfo = new SyncDataInfo();
                    syncDataInfo.setAccount_id(role.getAccount_id());
                    syncDataInfo.setRole_id(role.getId());
                    syncDataInfo.setEnd(end);
                    syncDataInfo.setStart(start);
                    syncDataInfo.setLastsync(mDataEngine.getSyncLastSyncMin());
                    mDataEngine.storeSyncDataInfo(syncDataInfo);
                } else if (start < syncDataInfo.getStart()) {
                    syncDataInfo.setEnd(end);
                    syncDataInfo.setStart(start);
                    mDataEngine.moditySyncDataInfo(syncDataInfo);
                }

                //保存角色数据
                if (null == response) {
                    return;
                }
                // Only a response of the account-profile type is parsed; JsonBusiness stores a new
                // sync record, parses the records and then posts its finish message to this
                // class's handler.
                if (type == JsonAccountProfileInfo.getType()) {
                    JsonAccountProfileInfo jsonAccountProfileInfo = JsonAccountProfileInfo.gson(response);
                    JsonBusiness jsonBusiness = new JsonBusiness(context);
                    jsonBusiness.onSyncRoleDataInfo(jsonAccountProfileInfo, role, start, end, context, handler);
                }
            }

            @Override
            public void onFailure(String msg, int code) {

            }
        });
    }
}
